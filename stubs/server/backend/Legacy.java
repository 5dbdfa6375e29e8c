// Stands in for the app's backend server: see Backend.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The legacy v1 calls, read by the app with org.json from "data" in the code_response envelope. */
final class Legacy {

    Legacy(Backend backend) {
        backend.onLegacy("GET", "national_area_codes", call -> backend.data.get("area_codes"));
        backend.onLegacy("GET", "colmados/profile/{storeId}", call -> {
            ObjectNode store = backend.find("stores", "storelocator_id", call.param("storeId"));
            if (store == null) {
                throw new Backend.Failure(404, "El colmado no existe");
            }
            ObjectNode profile = backend.storeView(store, null, null);
            ArrayNode products = profile.putArray("products");
            for (JsonNode product : backend.list("products")) {
                ObjectNode sold = backend.productIn(store, product);
                if (sold != null) {
                    ObjectNode item = products.addObject();
                    item.put("entity_id", sold.path("entity_id").asText());
                    item.put("sku", sold.path("sku").asText());
                    item.put("name", sold.path("name").asText());
                    item.put("product_price", sold.path("price").asText());
                    item.put("qty", sold.path("product_limit").asText());
                }
            }
            return Backend.JSON.createArrayNode().add(profile);
        });
        backend.onLegacy("GET", "address", call -> {
            ArrayNode addresses = Backend.JSON.createArrayNode();
            for (JsonNode address : backend.list("addresses")) {
                if (address.path("customer_id").asText().equals(call.query.getOrDefault("Customer", ""))) {
                    addresses.add(Backend.view(address).put("primary_shipping", address.path("default").asBoolean() ? "1" : "0"));
                }
            }
            return addresses;
        });
        backend.onLegacy("GET", "product", call -> {
            String category = call.query.getOrDefault("category_id", "");
            String type = call.query.get("type_category");
            ArrayNode products = Backend.JSON.createArrayNode();
            for (JsonNode product : backend.list("products")) {
                StringBuilder categories = new StringBuilder();
                for (JsonNode id : product.path("category")) {
                    categories.append(categories.length() == 0 ? "" : ",").append(id.asText());
                }
                if (("," + categories + ",").contains("," + category + ",")
                        && (type == null || type.equals(product.path("type_category").asText()))) {
                    // The legacy reader takes the category ids as one comma-separated text.
                    products.add(Backend.view(product).put("category", categories.toString()));
                }
            }
            return products;
        });
        backend.onLegacy("POST", "colmados", call -> {
            JsonNode request = call.request();
            double latitude = Double.parseDouble(Backend.text(request, "latitude"));
            double longitude = Double.parseDouble(Backend.text(request, "longitude"));
            ArrayNode stores = Backend.JSON.createArrayNode();
            for (ObjectNode store : backend.storesNear(latitude, longitude)) {
                stores.add(backend.storeView(store, latitude, longitude));
            }
            return stores;
        });
        backend.onLegacy("POST", "orders/articulos", call -> {
            JsonNode request = call.request();
            ObjectNode order = Benefits.order(backend, customer(backend, Backend.text(request, "customer_id")),
                    Backend.text(request, "colmado_id"), Backend.text(request, "order_type"), request.path("products"));
            return Backend.Answer.message("Pedido #" + order.path("increment_id").asText() + " recibido", null);
        });
        backend.onLegacy("GET", "customer/points/{entity_id}", call -> {
            ObjectNode data = Backend.JSON.createObjectNode();
            data.put("points", customer(backend, call.param("entity_id")).path("points").asText("0"));
            return data;
        });
        backend.onLegacy("GET", "points/getEquivalent", call -> backend.data.get("points_equivalent"));
        backend.onLegacy("GET", "version/androidLast", call -> {
            ObjectNode data = Backend.JSON.createObjectNode();
            data.put("version_name", backend.data.path("android_last_version").asText());
            return data;
        });
    }

    private static ObjectNode customer(Backend backend, String entityId) {
        ObjectNode customer = backend.customerById(entityId);
        if (customer == null) {
            throw new Backend.Failure(404, "El cliente no existe");
        }
        return customer;
    }
}
