/*
 * Parses a server response into a list of Product objects along with the envelope's code_response
 * and message. parse reads the two envelope strings, then lets a new Product fill itself from each
 * data element through fromJSON, keeping array order.
 */
package net.norlario.colmapp.model.parsers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListEntityParser implements Parser
{

    private String errorCode;
    private String message;
    private List<Product> entities;

    @Override
    public ProductListEntityParser parse(String response)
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
                Product entity = new Product();
                entity.fromJSON(item);
                entities.add(entity);
            }
        } catch (JSONException e) {
            // On any JSON error the products built so far remain in the list; the exception is
            // printed and sent to Crashlytics rather than thrown.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return this;
    }

    public List<Product> getEntities()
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
