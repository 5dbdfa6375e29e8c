/*
 * Turns a server response string into a list of Address objects plus the response's code and
 * message. parse reads the envelope's code_response and message, then maps each element of the
 * data array to an Address with Jackson, keeping only distinct labelled addresses; callers read
 * the results through the getters afterwards.
 */
package net.norlario.colmapp.model.parsers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListEntityParser implements Parser
{
    private String errorCode;
    private String message;
    /**
     * Recreated empty on each parse call, so it stays null only until the first call.
     */
    private List<Address> entities;

    @Override
    public AddressListEntityParser parse(String response)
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
                Address address = new ObjectMapper().readValue(item.toString(), Address.class);
                // Duplicates are judged by Address.equals, and entries whose label is null are
                // dropped.
                if(!entities.contains(address) && address.getAddress_label() != null) entities.add(address);
            }
        }
        catch (JSONException | IOException e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return this;
    }

    public List<Address> getEntities()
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
