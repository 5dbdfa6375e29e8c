/*
 * Parses a server response into a list of Category objects and keeps the envelope's code_response
 * and message. The whole response is written to the debug log, then each data element fills a new
 * Category through fromJSON and its name is logged before the category joins the list.
 */
package net.norlario.colmapp.model.parsers;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListParser implements Parser
{
    private String errorCode;
    private String message;
    private List<Category> entities;

    @Override
    public CategoryListParser parse(String response)
    {
        Log.d("CategoryList Debugger", response);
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
                Category category = new Category();
                category.fromJSON(item);
                Log.d("Category Names:", category.getName());
                entities.add(category);
            }
        }
        catch (JSONException e)
        {
            // Any JSON error ends parsing early; categories added so far stay in the list, and the
            // exception is printed and reported to Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return this;
    }



    public List<Category> getEntities()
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
