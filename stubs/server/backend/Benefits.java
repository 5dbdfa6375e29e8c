// Stands in for the app's backend server: see Backend.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** Loyalty points: the benefits catalog, orders paid with points, and raffles entered with past orders. */
final class Benefits {

    private final Backend backend;

    Benefits(Backend backend) {
        this.backend = backend;
        backend.on("GET", "benefits/categories", call -> {
            ObjectNode data = Backend.JSON.createObjectNode();
            ArrayNode categories = data.putArray("categories");
            for (JsonNode category : backend.list("benefit_categories")) {
                categories.add(category(category));
            }
            data.put("loaded", true);
            return data;
        });
        // Opened without a category (the profile's points button), the screen asks for every benefit product.
        backend.on("GET", "benefits/{categoryID}/products", call -> {
            ArrayNode products = Backend.JSON.createArrayNode();
            for (JsonNode product : backend.list("benefit_products")) {
                if (call.param("categoryID").isEmpty() || product.path("category_id").asText().equals(call.param("categoryID"))) {
                    products.add(Backend.view(product));
                }
            }
            return products;
        });
        backend.on("GET", "benefits/list-colmados/{latitude}/{longtitude}", call -> {
            ObjectNode body = Backend.JSON.createObjectNode();
            body.put("message", "Colmados cercanos");
            ArrayNode stores = body.putArray("colmados");
            double latitude = Double.parseDouble(call.param("latitude"));
            double longitude = Double.parseDouble(call.param("longtitude"));
            for (ObjectNode store : backend.storesNear(latitude, longitude)) {
                stores.add(backend.storeView(store, latitude, longitude));
            }
            return Backend.Answer.bare(body);
        });
        // Without a default address the app sends empty coordinates: no point, so no stores near it.
        backend.on("GET", "benefits/list-colmados", call -> {
            ObjectNode body = Backend.JSON.createObjectNode();
            body.put("message", "Agrega una dirección para ver los colmados cercanos");
            body.putArray("colmados");
            return Backend.Answer.bare(body);
        });
        backend.on("POST", "benefits/order/create", call -> {
            JsonNode request = call.request();
            ObjectNode order = order(backend, call.customer(), Backend.text(request, "colmado_id"),
                    Backend.text(request, "order_type"), request.path("products"));
            ObjectNode data = Backend.JSON.createObjectNode();
            data.set("order", Backend.view(order));
            return Backend.Answer.message("¡Tu pedido de beneficios #" + order.path("increment_id").asText()
                    + " fue enviado a " + order.path("colmado_name").asText() + "!", data);
        });
        backend.on("GET", "benefits/orders/all", call -> {
            String customerId = call.customer().path("entity_id").asText();
            ObjectNode data = Backend.JSON.createObjectNode();
            ArrayNode orders = data.putArray("orders");
            for (JsonNode order : backend.list("orders")) {
                if (order.path("benefit").asBoolean() && order.path("customer_id").asText().equals(customerId)) {
                    orders.add(Backend.view(order));
                }
            }
            return data;
        });
        backend.on("GET", "benefits/raffles", call -> {
            String customerId = call.customer().path("entity_id").asText();
            ObjectNode data = Backend.JSON.createObjectNode();
            ArrayNode raffles = data.putArray("raffles");
            for (JsonNode raffle : backend.list("raffles")) {
                raffles.add(raffle(raffle, customerId));
            }
            data.put("raffles_loaded", true);
            return data;
        });
        backend.on("GET", "benefits/raffle/{id}", call -> {
            String customerId = call.customer().path("entity_id").asText();
            ObjectNode data = Backend.JSON.createObjectNode();
            data.set("raffle", raffle(raffleById(call.param("id")), customerId));
            data.put("raffle_loaded", true);
            return data;
        });
        backend.on("GET", "benefits/raffle/{id}/available-orders", call -> {
            String customerId = call.customer().path("entity_id").asText();
            JsonNode raffle = raffleById(call.param("id"));
            ObjectNode data = Backend.JSON.createObjectNode();
            ArrayNode orders = data.putArray("orders");
            for (JsonNode order : backend.list("orders")) {
                if (canEnter(raffle, order, customerId)) {
                    orders.add(Backend.view(order));
                }
            }
            data.put("orders_loaded", true);
            return data;
        });
        backend.on("POST", "benefits/raffle/play", call -> {
            String customerId = call.customer().path("entity_id").asText();
            JsonNode request = call.request();
            JsonNode raffle = raffleById(Backend.text(request, "raffleid"));
            JsonNode ids = request.path("orders");
            if (ids.size() == 0) {
                throw new Backend.Failure(400, "Selecciona al menos una orden para participar en la rifa");
            }
            for (JsonNode id : ids) {
                JsonNode order = backend.find("orders", "entity_id", id.asText());
                if (order == null || !canEnter(raffle, order, customerId)) {
                    throw new Backend.Failure(400, "La orden #" + (order == null ? id.asText()
                            : order.path("increment_id").asText()) + " no puede participar en esta rifa");
                }
            }
            for (JsonNode id : ids) {
                ObjectNode entry = backend.list("raffle_entries").addObject();
                entry.put("raffle_id", raffle.path("id").asText());
                entry.put("customer_id", customerId);
                entry.put("order_id", id.asText());
                entry.put("created_at", Backend.timestamp());
            }
            ObjectNode data = Backend.JSON.createObjectNode();
            data.put("raffle_partake", true);
            return Backend.Answer.message("¡Listo! Ya estás participando en " + raffle.path("name").asText()
                    + " con " + ids.size() + (ids.size() == 1 ? " orden." : " órdenes."), data);
        });
    }

    /**
     * A benefit order paid with the customer's points: each line is a benefit product by sku and a quantity, the
     * store must deliver every product, and the points must cover them all. Also used by the legacy
     * orders/articulos call.
     */
    static ObjectNode order(Backend backend, ObjectNode customer, String storeId, String orderType, JsonNode lines) {
        ObjectNode store = backend.find("stores", "storelocator_id", storeId);
        if (store == null) {
            throw new Backend.Failure(400, "Selecciona el colmado que te entregará tu pedido");
        }
        Date now = new Date();
        String id = String.valueOf(backend.nextId());
        ArrayNode products = Backend.JSON.createArrayNode();
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (JsonNode line : lines) {
            String sku = Backend.text(line, "sku_product", "sku");
            ObjectNode product = backend.find("benefit_products", "sku", sku);
            if (product == null) {
                throw new Backend.Failure(400, "El producto " + sku + " ya no está disponible");
            }
            for (JsonNode excluded : product.path("not_in_colmados")) {
                if (excluded.asText().equals(storeId)) {
                    throw new Backend.Failure(400, product.path("name").asText() + " no está disponible en "
                            + store.path("name").asText() + ". Elige otro colmado.");
                }
            }
            int qty = Integer.parseInt(Backend.text(line, "qty_ordered", "qty"));
            BigDecimal points = new BigDecimal(product.path("points").asText("0"));
            BigDecimal used = points.multiply(BigDecimal.valueOf(qty));
            total = total.add(used);
            count += qty;
            ObjectNode item = products.addObject();
            item.put("product_id", product.path("entity_id").asText());
            item.put("sku_product", sku);
            item.put("name", product.path("name").asText());
            item.put("image", product.path("image").asText());
            item.put("qty_ordered", String.valueOf(qty));
            item.put("product_price", points.doubleValue());
            item.put("points_used", plain(used));
        }
        BigDecimal balance = new BigDecimal(customer.path("customer_points").asText("0"));
        if (total.compareTo(balance) > 0) {
            throw new Backend.Failure(400, "No tienes puntos suficientes: este pedido necesita " + plain(total)
                    + " puntos y tienes " + plain(balance) + ".");
        }
        customer.put("customer_points", plain(balance.subtract(total)));
        customer.put("points", plain(balance.subtract(total)));

        ObjectNode order = backend.list("orders").addObject();
        order.put("id", id);
        order.put("entity_id", id);
        order.put("order_id", id);
        order.put("increment_id", id);
        order.put("benefit", true);
        order.put("state", "new");
        order.put("status", "pending");
        order.put("order_type", orderType);
        order.put("customer_id", customer.path("entity_id").asText());
        order.put("customer_email", customer.path("email").asText());
        order.put("colmado_id", storeId);
        order.put("colmado_name", store.path("name").asText());
        order.put("colmado_address", store.path("address").asText());
        order.put("colmado_phone", store.path("phone").asText());
        order.put("colmado_lat", store.path("latitude").asText());
        order.put("colmado_lng", store.path("longtitude").asText());
        order.put("grand_total", plain(total));
        order.put("subtotal", plain(total));
        order.put("discount_amount", "");
        order.put("shipping_amount", 0);
        order.put("total_item_count", String.valueOf(count));
        order.put("rewardpointsSpent", plain(total));
        order.put("rewardpointsEarn", "0");
        order.put("created_at", Backend.timestamp(now.getTime()));
        order.put("created_at_unix", (int) (now.getTime() / 1000));
        order.set("products", products);
        ObjectNode history = order.putArray("status_history").addObject();
        history.put("entity_id", String.valueOf(backend.nextId()));
        history.put("parent_id", id);
        history.put("status", "pending");
        history.put("state", "new");
        history.put("status_label", "Pendiente");
        history.put("comment", "Pedido de beneficios recibido");
        history.put("is_visible", "1");
        history.put("is_visible_on_front", "1");
        history.put("is_customer_notified", "1");
        history.put("created_at", Backend.timestamp(now.getTime()));
        history.put("created_at_unix", (int) (now.getTime() / 1000));
        return order;
    }

    /** A benefit category with its web page addresses made absolute, sub-categories included. */
    private ObjectNode category(JsonNode record) {
        ObjectNode category = Backend.view(record);
        category.put("url_webview", backend.absolute(record.path("url_webview").asText()));
        ArrayNode subcategories = category.putArray("sub_categories");
        for (JsonNode sub : record.path("sub_categories")) {
            subcategories.add(category(sub));
        }
        return category;
    }

    private JsonNode raffleById(String id) {
        JsonNode raffle = backend.find("raffles", "id", id);
        if (raffle == null) {
            throw new Backend.Failure(404, "La rifa no existe");
        }
        return raffle;
    }

    /** A raffle as one customer sees it: whether and with how many orders they take part, and whether they won. */
    private ObjectNode raffle(JsonNode record, String customerId) {
        ObjectNode raffle = Backend.view(record);
        raffle.remove("winner_customer_id");
        int entered = entries(record, customerId).size();
        raffle.put("is_participant", entered > 0);
        raffle.put("orders_participating_amount", entered);
        raffle.put("is_winner", record.path("has_winner").asBoolean()
                && customerId.equals(record.path("winner_customer_id").asText()));
        return raffle;
    }

    /** The ids of the orders a customer has entered in a raffle. */
    private List<String> entries(JsonNode raffle, String customerId) {
        List<String> orders = new java.util.ArrayList<>();
        for (JsonNode entry : backend.list("raffle_entries")) {
            if (entry.path("raffle_id").asText().equals(raffle.path("id").asText())
                    && entry.path("customer_id").asText().equals(customerId)) {
                orders.add(entry.path("order_id").asText());
            }
        }
        return orders;
    }

    /**
     * Whether an order can enter a raffle: the customer's own order bought with money, delivered or received,
     * placed within the raffle's dates, reaching its minimum total, and not entered yet.
     */
    private boolean canEnter(JsonNode raffle, JsonNode order, String customerId) {
        String status = order.path("status").asText();
        String day = order.path("created_at").asText();
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        return order.path("customer_id").asText().equals(customerId)
                && !order.path("benefit").asBoolean()
                && (status.equals("orden_entregada") || status.equals("orden_recibida"))
                && day.compareTo(raffle.path("start_date").asText()) >= 0
                && day.compareTo(raffle.path("end_date").asText()) <= 0
                && order.path("grand_total").asDouble() >= raffle.path("min_order_total").asDouble()
                && !entries(raffle, customerId).contains(order.path("entity_id").asText());
    }

    /** A number of points as the app keeps them: "1200", "87.5". */
    private static String plain(BigDecimal number) {
        return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
    }
}
