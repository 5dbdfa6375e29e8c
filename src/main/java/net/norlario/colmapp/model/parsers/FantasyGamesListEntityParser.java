/*
 * Parses a server response into a list of FantasyGame objects together with the envelope's
 * code_response and message. parse clears the list, reads the two envelope strings, then fills one
 * FantasyGame per data element through fromJSON; results are read through the getters after parse
 * returns itself.
 */
package net.norlario.colmapp.model.parsers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Fantasy.FantasyGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyGamesListEntityParser implements Parser
{
    private String errorCode;
    private String message;
    private List<FantasyGame> entities;

    @Override
    public FantasyGamesListEntityParser parse(String response)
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
                FantasyGame entity = new FantasyGame();
                entity.fromJSON(item);
                entities.add(entity);
            }
        }
        catch (JSONException e)
        {
            // A missing key or malformed element stops the loop and keeps the games read before
            // it; errorCode and message are not reset between calls.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return this;
    }

    public List<FantasyGame> getEntities()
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
