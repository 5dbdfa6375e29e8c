/*
 * Parses a server response into a JSONObject and pulls out its code_response and message, leaving
 * everything else for the caller to read from getResponse.
 */
package net.norlario.colmapp.model.parsers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser implements Parser
{
    private String errorCode;
    private String message;
    private JSONObject response;

    @Override
    public JsonResponseParser parse(String response)
    {
        try
        {
            // Stored before the two fields are read, so the object stays available even when
            // code_response or message is missing.
            this.response = new JSONObject(response);

            errorCode = this.response.getString("code_response");

            message = this.response.getString("message");
        }catch (JSONException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return this;
    }

    public JSONObject getResponse()
    {
        return response;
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
