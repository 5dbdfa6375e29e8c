/*
 * Parses a response whose data array groups products by store into a map from each colmado_id to
 * that store's product list. Each product is first filled through fromJSON, then its entity id,
 * SKU and price are set again from the raw keys entity_id, sku_product and product_price. For
 * example, data holding one item with colmado_id 7 and products a and b becomes a map with key 7
 * mapped to the list of a and b.
 */
package net.norlario.colmapp.model.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProductListParser implements Parser
{
    private String errorCode;
    private String message;
    private HashMap<String, List<Product>> entities;

    @Override
    public Parser parse(String response)
    {
        entities = new HashMap<>();

        try
        {
            JSONObject object = new JSONObject(response);

            errorCode = object.getString("code_response");

            message = object.getString("message");

            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);

                String colmado_id = item.getString("colmado_id");

                JSONArray products = item.getJSONArray("products");

                List<Product> SingleEntityList = new ArrayList<>();

                for (int j = 0; j < products.length(); j++)
                {
                    Product entity = new Product();
                    entity.fromJSON(products.getJSONObject(j));
                    entity.setEntityId(RestServiceHelper.getJsonString(products.getJSONObject(j), "entity_id"));
                    entity.setSku(RestServiceHelper.getJsonString(products.getJSONObject(j), "sku_product"));
                    try{
                        // The price string is converted separately, so an unparseable value only
                        // skips setPrice and the product is still added.
                        entity.setPrice(Double.parseDouble(RestServiceHelper.getJsonString(products.getJSONObject(j), "product_price")));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    SingleEntityList.add(entity);
                }

                // A repeated colmado_id replaces the earlier list for that id.
                entities.put(colmado_id, SingleEntityList);
            }
        } catch (Exception e) {
            // Every error here is only printed, not reported to Crashlytics; stores finished
            // before it stay in the map.
            e.printStackTrace();
        }

        return this;
    }

    public HashMap<String, List<Product>> getEntities()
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
