/*
 * Parses a server response into a list of Benefit objects and keeps the envelope's code_response
 * and message. parse walks the data array, letting each new Benefit fill itself from its JSON
 * object through fromJSON, and returns itself so callers can chain the getters.
 */
package net.norlario.colmapp.model.parsers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Benefit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitListEntityParser implements Parser
{
    private String errorCode;
    private String message;
    private List<Benefit> entities;

    @Override
    public BenefitListEntityParser parse(String response)
    {
        entities = new ArrayList<>();

        try
        {
            JSONObject object = new JSONObject(response);

            errorCode = object.getString("code_response");

            message = object.getString("message");

            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                Benefit benefit = new Benefit();
                benefit.fromJSON(item);
                entities.add(benefit);
            }
        } catch (JSONException e) {
            // On a JSON error the list holds every benefit read before the failing element, and
            // the error is printed and reported to Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return this;
    }

    public List<Benefit> getEntities()
    {
        return entities;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return message;
    }
}
