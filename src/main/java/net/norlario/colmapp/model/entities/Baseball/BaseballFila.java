/*
 * Holds one row of seats built from a JSON object. fromJSON reads the row name, then turns each
 * string in the "asientos" array into a BaseballAsiento that carries only that name, in array
 * order.
 */
package net.norlario.colmapp.model.entities.Baseball;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Entity;
import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseballFila implements Entity {

    private String name;
    private List<BaseballAsiento> asientos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseballAsiento> getAsientos() {
        return asientos;
    }

    public void setAsientos(List<BaseballAsiento> asientos) {
        this.asientos = asientos;
    }

    @Override
    public void fromJSON(JSONObject jObject) {
        try {
            setName(RestServiceHelper.getJsonString(jObject, "name"));

            List<BaseballAsiento> items = new ArrayList<>();

            // If "asientos" is missing or reading an element throws, the error is only printed.
            // The seats already read are still stored, so a fresh row gets a list that may be
            // partial or empty, not null.
            try {
                JSONArray seatArray = jObject.getJSONArray("asientos");
                for (int j = 0; j < seatArray.length(); j++) {
                    String seatName = seatArray.getString(j);
                    BaseballAsiento seat = new BaseballAsiento();
                    seat.setName(seatName);
                    items.add(seat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setAsientos(items);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
