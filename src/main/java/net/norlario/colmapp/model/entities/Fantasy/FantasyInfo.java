/*
 * Holds the result stats of a played fantasy game, all as strings. The four stat setters store
 * "N/A" in place of an empty string, so the UI always has something to show, while winner_id is
 * stored exactly as given. It implements Serializable so instances can be passed where
 * serialization is needed.
 */
package net.norlario.colmapp.model.entities.Fantasy;

import java.io.Serializable;

public class FantasyInfo implements Serializable {

    private String winner_id;
    private String homeruns;
    private String hits;
    private String carreras;
    private String ponches;

    public String getWinner_id() {
        return winner_id;
    }

    /**
     * Not normalized, so an empty id stays empty.
     */
    public void setWinner_id(String winner_id) {
        this.winner_id = winner_id;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        // Example: setHits("") stores "N/A" and setHits("7") stores "7". The argument must be
        // non-null, because equals is called on it and a null argument throws
        // NullPointerException. The same rule holds for the three setters below.
        if (hits.equals("")) {
            this.hits = "N/A";
        } else {
            this.hits = hits;
        }
    }

    public String getHomeruns() {
        return homeruns;
    }

    public void setHomeruns(String homeruns) {
        if (homeruns.equals("")) {
            this.homeruns = "N/A";
        } else {
            this.homeruns = homeruns;
        }
    }

    public String getCarreras() {
        return carreras;
    }

    public void setCarreras(String carreras) {
        if (carreras.equals("")) {
            this.carreras = "N/A";
        } else {
            this.carreras = carreras;
        }
    }

    public String getPonches() {
        return ponches;
    }

    public void setPonches(String ponches) {
        if (ponches.equals("")) {
            this.ponches = "N/A";
        } else {
            this.ponches = ponches;
        }
    }
}
