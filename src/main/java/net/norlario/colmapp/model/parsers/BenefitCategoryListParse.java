/*
 * Parses a server response into a list of BenefitCategory objects and records the envelope's
 * code_response and message. Each element of data is bound to BenefitCategory with a Jackson
 * ObjectMapper, and both the raw response and each category name go to the debug log.
 */
package net.norlario.colmapp.model.parsers;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.BenefitCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitCategoryListParse implements Parser
{
    private String errorCode;
    private String message;
    private List<BenefitCategory> entities;

    /**
     * Declared to return Parser, so callers must cast back to this class to reach getEntities.
     */
    @Override
    public Parser parse(String response)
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
                BenefitCategory category = new ObjectMapper().readValue(item.toString(), BenefitCategory.class);
                Log.d("Category Names:", category.getName());
                entities.add(category);
            }
        }catch (JSONException | IOException e){
            // A failure stops the loop but keeps the categories already added; errorCode and
            // message keep their earlier values if the failure came before they were read.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return this;
    }

    public List<BenefitCategory> getEntities()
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
