/*
 * Parses an initial-load response whose data object holds three arrays, address, colmados and
 * products, into a map keyed by those same names. Each section is read in its own try block, so a
 * missing or malformed section only leaves its key out of the map while the others still load.
 * Callers get the map from getEntities and must cast each value back to its list type.
 */
package net.norlario.colmapp.model.parsers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norlario.colmapp.model.entities.Address;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CargaInicialEntityParser implements Parser
{
    private String errorCode;
    private String message;
    /**
     * Values are List<Address>, List<Colmado> or List<Product> under the keys address, colmados
     * and products; a key is absent when its section failed.
     */
    private HashMap<String, Object> entities;

    @Override
    public CargaInicialEntityParser parse(String response)
    {
        entities = new HashMap<>();

        try
        {
            JSONObject object = new JSONObject(response);

            errorCode = object.getString("code_response");

            message = object.getString("message");

            JSONObject data = object.getJSONObject("data");

            try{
                JSONArray array = data.getJSONArray("address");
                List<Address> addresses = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject a = array.getJSONObject(i);
                    // Addresses are bound through Utility.parseObject, unlike the other two
                    // sections, which fill new objects with fromJSON.
                    Address entity = Utility.parseObject(a.toString(), Address.class);
                    addresses.add(entity);
                }

                // The list is stored only after the whole loop finishes, so one bad element drops
                // the entire section, not just that element.
                entities.put("address", addresses);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                JSONArray array = data.getJSONArray("colmados");
                List<Colmado> colmados = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject a = array.getJSONObject(i);
                    Colmado entity = new Colmado();
                    entity.fromJSON(a);
                    colmados.add(entity);
                }

                entities.put("colmados", colmados);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                JSONArray array = data.getJSONArray("products");
                List<Product> products = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject a = array.getJSONObject(i);
                    Product entity = new Product();
                    entity.fromJSON(a);
                    products.add(entity);
                }

                entities.put("products", products);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (JSONException e)
        {
            // Reached only when the envelope fails: code_response, message or data is missing, or
            // the text is not JSON. Section errors are caught inside and only printed.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return this;
    }

    public HashMap<String, Object> getEntities()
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
