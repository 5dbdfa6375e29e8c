/*
 * Holds one named section of a seating layout as a list of rows. fromJSON builds each BaseballFila
 * through that class's own fromJSON, so a single call fills the whole section → rows → seats tree.
 */
package net.norlario.colmapp.model.entities.Baseball;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Entity;
import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseballSeccion implements Entity {

    private String name;
    private List<BaseballFila> filas;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseballFila> getFilas() {
        return filas;
    }

    public void setFilas(List<BaseballFila> filas) {
        this.filas = filas;
    }

    @Override
    public void fromJSON(JSONObject jObject) {
        try {
            setName(RestServiceHelper.getJsonString(jObject, "name"));

            List<BaseballFila> items = new ArrayList<>();

            // A missing "filas" key or an element that is not an object stops the loop. The rows
            // built before that point are kept and stored.
            try {
                JSONArray rowArray = jObject.getJSONArray("filas");
                for (int j = 0; j < rowArray.length(); j++) {
                    JSONObject rowJson = rowArray.getJSONObject(j);
                    BaseballFila row = new BaseballFila();
                    // BaseballFila.fromJSON catches its own errors, so a malformed row is still
                    // added with whatever fields it managed to read.
                    row.fromJSON(rowJson);
                    items.add(row);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setFilas(items);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
