/*
 * Holds one fantasy game parsed from JSON: its id, the two team ids and an already-played flag,
 * all kept as strings. When the JSON carries a "data_match" object, its stats are copied into a
 * FantasyInfo stored as played_info. Any exception during parsing is printed and sent to
 * Crashlytics, and the fields set before the failure keep their values.
 */
package net.norlario.colmapp.model.entities.Fantasy;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.norlario.colmapp.model.entities.Entity;
import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONObject;

public class FantasyGame implements Entity {

    private String entity_id;
    private String team_1;
    private String team_2;
    /**
     * Kept as the raw JSON string, with no conversion to a boolean.
     */
    private String already_played;
    /**
     * Stays null unless "data_match" is present and parses, so callers must check for null before
     * reading the stats.
     */
    private FantasyInfo played_info;

    @Override
    public void fromJSON(JSONObject jObject) {
        try {
            setEntity_id(RestServiceHelper.getJsonString(jObject, "entity_id"));
            setTeam_1(RestServiceHelper.getJsonString(jObject, "team_1"));
            setTeam_2(RestServiceHelper.getJsonString(jObject, "team_2"));
            setAlready_played(RestServiceHelper.getJsonString(jObject, "already_played"));

            // has() only checks that the key exists. A value that is not an object makes
            // getJSONObject throw, which skips played_info and jumps to the catch below.
            if (jObject.has("data_match")) {
                JSONObject match_data = jObject.getJSONObject("data_match");
                FantasyInfo matchInfo = new FantasyInfo();
                // The JSON key "winner" fills winner_id. The four stat setters turn an empty
                // string into "N/A".
                matchInfo.setWinner_id(RestServiceHelper.getJsonString(match_data, "winner"));
                matchInfo.setHomeruns(RestServiceHelper.getJsonString(match_data, "homeruns"));
                matchInfo.setCarreras(RestServiceHelper.getJsonString(match_data, "carreras"));
                matchInfo.setHits(RestServiceHelper.getJsonString(match_data, "hits"));
                matchInfo.setPonches(RestServiceHelper.getJsonString(match_data, "ponches"));

                setPlayed_info(matchInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public FantasyInfo getPlayed_info() {
        return played_info;
    }

    public void setPlayed_info(FantasyInfo played_info) {
        this.played_info = played_info;
    }

    public String getAlready_played() {
        return already_played;
    }

    public void setAlready_played(String already_played) {
        this.already_played = already_played;
    }

    public String getTeam_2() {
        return team_2;
    }

    public void setTeam_2(String team_2) {
        this.team_2 = team_2;
    }

    public String getTeam_1() {
        return team_1;
    }

    public void setTeam_1(String team_1) {
        this.team_1 = team_1;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }
}
