// Stands in for the app's backend server: see Backend.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.JSON;
import static backend.Backend.text;

/**
 * Orders (create, list, status, cancel, receive, rate, change store, pay), the coupon wallet, the
 * feedback questions and the customer's saved cards with their capture page.
 */
final class Orders {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Backend backend;

    Orders(Backend backend) {
        this.backend = backend;
        backend.on("POST", "order/create", call -> create(call, null));
        backend.on("POST", "order/create/cc/{cardId}", call -> create(call, call.param("cardId")));
        backend.on("GET", "order/list", call -> list(call, Integer.MAX_VALUE, 1));
        backend.on("GET", "order/list/{qty}/page/{page}",
                call -> list(call, Integer.parseInt(call.param("qty")), Integer.parseInt(call.param("page"))));
        backend.on("GET", "order/count/all", this::count);
        backend.on("GET", "order/coupons", call -> wallet(call.customer()));
        backend.on("POST", "coupon/assign", this::assignCoupon);
        backend.on("POST", "order/coupons/validate", this::validateCoupon);
        backend.on("GET", "order/feedback/questions", call -> questions());
        backend.on("POST", "order/feedback/questions", this::cancelFeedback);
        backend.on("POST", "order/rate", this::rate);
        backend.on("GET", "order/{entityId}", this::get);
        backend.on("PUT", "order/cancel/{entityId}", this::cancel);
        backend.on("PUT", "order/received/{entityId}", this::received);
        backend.on("PUT", "order/not-received/{entityId}", this::notReceived);
        backend.on("PUT", "order/{orderId}/change-colmado/{storeId}", this::changeStore);
        backend.on("GET", "colmado/order/{orderId}", this::storesForOrder);
        backend.on("PUT", "order/pay/{orderId}/with/{cardId}", this::pay);
        backend.on("GET", "customer/credit-card/list", this::cards);
        backend.on("PUT", "customer/credit-card/activate", this::activateCard);
        backend.on("PUT", "customer/credit-card/{cardId}/set-default", this::setDefaultCard);
        backend.on("DELETE", "customer/credit-card/remove-card/{cardId}", this::removeCard);
        backend.on("POST", "creditcard/validate", this::validateCard);
        backend.onWeb("GET", "card/capture", call -> capturePage(call, null));
        backend.onWeb("POST", "card/capture", this::capture);
        backend.onWeb("GET", "card/steps", call -> Backend.Answer.html(Backend.page("Cómo agregar tu tarjeta",
                "<ol><li>Toca <b>Agregar tarjeta</b> en Finanzas o al pagar tu pedido.</li>"
                        + "<li>Escribe el nombre que aparece en la tarjeta, su número, el vencimiento (MM/AA) y el CVV.</li>"
                        + "<li>Te enviaremos un código de activación: escríbelo en la app para activar la tarjeta.</li>"
                        + "<li>Al pagar tu pedido, elige la tarjeta activada.</li></ol>"
                        + "<p>Vuelve atrás y abre <b>Agregar tarjeta</b> otra vez para escribir los datos de tu tarjeta.</p>")));
    }

    // ---- orders

    private Object create(Backend.Call call, String cardId) {
        ObjectNode customer = call.customer();
        String customerId = customer.path("entity_id").asText();
        JsonNode request = call.request();
        ObjectNode store = backend.find("stores", "storelocator_id", text(request, "colmado_id"));
        if (store == null) {
            throw new Backend.Failure(404, "El colmado seleccionado no existe.");
        }
        String storeName = store.path("name").asText();
        if (!open(store)) {
            throw new Backend.Failure(400, storeName + " no está disponible en este momento.");
        }
        ObjectNode card = cardId == null ? null : enabledCard(customerId, cardId);
        if (!takes(store, card != null)) {
            throw new Backend.Failure(400, storeName + " no toma este método de pago.");
        }
        // Lines priced by the store; the app's price only tells whether its cart is out of date.
        ArrayNode lines = JSON.createArrayNode();
        ArrayNode fixValues = JSON.createArrayNode();
        Map<String, Integer> quantities = new LinkedHashMap<>();
        boolean promotion = false;
        for (JsonNode item : request.path("products")) {
            String id = item.path("id").asText();
            boolean fromCoupon = id.endsWith("-COUPON");
            id = id.replace("-COUPON", "");
            ObjectNode product = backend.find("products", "entity_id", id);
            if (product == null || (!fromCoupon && !store.path("prices").has(id))) {
                throw new Backend.Failure(400, (product == null ? "Un producto" : product.path("name").asText())
                        + " no está disponible en " + storeName + ".");
            }
            double price = fromCoupon ? item.path("price").asDouble() : store.path("prices").path(id).asDouble();
            if (!fromCoupon && item.hasNonNull("price") && Math.abs(item.path("price").asDouble() - price) > 0.005) {
                fixValues.addObject().put("entity_id", Integer.parseInt(id)).put("price", money(price));
            }
            promotion |= product.path("is_promocion").asBoolean();
            int qty = item.path("qty").asInt();
            quantities.merge(id, qty, Integer::sum);
            ObjectNode line = lines.addObject();
            line.put("entity_id", id);
            line.put("sku", product.path("sku").asText());
            line.put("name", product.path("name").asText());
            line.put("image", product.path("image").asText());
            line.put("price", price);
            line.put("qty", qty);
            // The app names a temperature for every line; only a product that has one keeps it.
            line.put("temperature", product.path("has_temperature").asText().equals("1") ? item.path("temperature").asText("") : "");
            line.put("is_promocion", product.path("is_promocion").asBoolean());
            line.put("is_coupon", fromCoupon);
            line.set("category", product.path("category").deepCopy());
        }
        if (lines.size() == 0) {
            throw new Backend.Failure(400, "Tu carrito está vacío.");
        }
        if (fixValues.size() > 0) {
            ObjectNode data = JSON.createObjectNode();
            data.put("order_created", false);
            data.set("fix_values", fixValues);
            throw new Backend.Failure(409, "Los precios de algunos productos cambiaron. Revisa tu carrito.", data);
        }
        if (promotion && customer.path("has_promotions_locked").asBoolean()) {
            // The app tells a banned promotion apart by the body code 415 under the HTTP 412.
            ObjectNode body = JSON.createObjectNode();
            body.put("code", 415);
            body.put("message", "Tu cuenta tiene restricciones para comprar promociones.");
            body.putNull("data");
            throw new Backend.Failure(412, body.path("message").asText(), Backend.Answer.bare(body));
        }
        checkStock(store, quantities);
        boolean checkin = request.path("is_checkin").asBoolean(false);
        ObjectNode address = null;
        if (!checkin) {
            address = backend.find("addresses", "entity_id", text(request, "address_id"));
            if (address == null || !address.path("customer_id").asText().equals(customerId)) {
                throw new Backend.Failure(400, "Elige una dirección de entrega.");
            }
        }
        double subtotal = total(lines, null);
        double minimum = store.path(card != null ? "cc_order_minimum_amount" : "order_minimum_amount").asDouble();
        if (!checkin && subtotal < minimum) {
            throw new Backend.Failure(400, "El pedido mínimo en " + storeName + " es RD$" + money(minimum) + ".");
        }
        String code = text(request, "coupon");
        ObjectNode[] coupon = code.isEmpty() ? null : usableCoupon(customerId, code);
        double discount = coupon == null ? 0 : couponDiscount(coupon[0], lines);
        int points = request.path("points").asInt(0);
        int customerPoints = customer.path("customer_points").asInt(customer.path("points").asInt());
        if (points > customerPoints) {
            throw new Backend.Failure(400, "No tienes suficientes puntos.");
        }
        JsonNode equivalent = backend.data.path("points_equivalent");
        discount = Math.min(subtotal, discount
                + points * equivalent.path("cant_pesos").asDouble() / Math.max(1, equivalent.path("cant_puntos").asDouble()));

        // Everything is checked: the order takes the stock, the coupon use and the points.
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            ObjectNode stock = (ObjectNode) store.get("stock");
            stock.put(entry.getKey(), stock.path(entry.getKey()).asInt() - entry.getValue());
        }
        if (coupon != null) {
            coupon[1].put("customer_used", coupon[1].path("customer_used").asInt() + 1);
        }
        addPoints(customer, -points);
        long now = System.currentTimeMillis() / 1000;
        String id = String.valueOf(backend.nextId());
        ObjectNode order = backend.list("orders").addObject();
        order.put("entity_id", id);
        order.put("id", id);
        order.put("order_id", id);
        order.put("increment_id", String.valueOf(100000000 + Long.parseLong(id)));
        order.put("customer_id", customerId);
        order.put("customer_email", customer.path("email").asText());
        putStore(order, store, lines, request.path("event_identifier").asText(""), checkin, request);
        order.put("address_id", address == null ? "" : address.path("entity_id").asText());
        order.put("order_address", address == null ? "" : addressText(address));
        order.put("is_checking", checkin ? "1" : "0");
        order.put("is_baseball", request.path("is_baseball").asBoolean() ? "1" : "0");
        order.put("baseball_seccion", text(request, "baseball_seccion"));
        order.put("baseball_fila", text(request, "baseball_fila"));
        order.put("baseball_asiento", text(request, "baseball_asiento"));
        order.put("is_retrasada", "0");
        order.put("is_tarjeta", card != null ? "1" : "0");
        order.put("comment", text(request, "observation"));
        order.put("coupon", coupon == null ? "" : coupon[0].path("code").asText());
        order.put("template", coupon == null ? "" : coupon[0].path("name").asText());
        // The order detail shows a discount row for any discount that is not empty.
        order.put("discount_amount", discount > 0 ? money(discount) : "");
        order.put("grand_total", money(subtotal - discount));
        order.put("cambio_para", text(request, "change_for"));
        order.put("devuelta", request.hasNonNull("change_for")
                ? money(request.path("change_for").asDouble() - (subtotal - discount) - order.path("shipping_amount").asDouble()) : "");
        order.put("rewardpointsSpent", String.valueOf(points));
        order.put("rewardpointsEarn", "0");
        order.put("rate", "");
        order.put("created_at", Backend.timestamp(now * 1000));
        order.put("created_at_unix", now);
        order.putArray("status_history");
        if (card != null) {
            charge(order, card);
        }
        setStatus(order, backend.list("order_statuses").path(0).asText("pending"), now);
        ObjectNode data = JSON.createObjectNode();
        data.set("order", order.deepCopy());
        // The cart reads the discount of the order it created as a number.
        ((ObjectNode) data.get("order")).put("discount_amount", money(discount));
        data.put("order_created", true);
        return Backend.Answer.message("¡Tu pedido fue creado!", data);
    }

    private Object list(Backend.Call call, int quantity, int page) {
        List<ObjectNode> orders = ordersOf(call.customer());
        ArrayNode selected = JSON.createArrayNode();
        long from = (page - 1L) * quantity;
        for (long i = Math.max(0, from); i < orders.size() && i < from + quantity; i++) {
            selected.add(orders.get((int) i).deepCopy());
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("orders", selected);
        return data;
    }

    /** The orders still on their way, across every event: the orders tab badge. */
    private Object count(Backend.Call call) {
        int total = 0;
        for (ObjectNode order : ordersOf(call.customer())) {
            total += inProgress(order) ? 1 : 0;
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("total", total);
        return data;
    }

    /** One order: its fields at the top (read as an Order) and again under "order". */
    private Object get(Backend.Call call) {
        ObjectNode copy = own(call.customer(), call.param("entityId")).deepCopy();
        copy.set("order", copy.deepCopy());
        return copy;
    }

    private Object cancel(Backend.Call call) {
        ObjectNode customer = call.customer();
        ObjectNode order = own(customer, call.param("entityId"));
        String status = order.path("status").asText();
        // A pending order, or one its store rejected, as the app offers it.
        if (!status.equals(backend.list("order_statuses").path(0).asText("pending")) && !status.equals("orden_rechazada")) {
            throw new Backend.Failure(400, "Tu pedido ya no se puede cancelar.");
        }
        ObjectNode stock = (ObjectNode) backend.find("stores", "storelocator_id", order.path("colmado_id").asText()).get("stock");
        for (JsonNode line : order.path("products")) {
            String id = line.path("entity_id").asText();
            stock.put(id, stock.path(id).asInt() + line.path("qty").asInt());
        }
        addPoints(customer, order.path("rewardpointsSpent").asInt());
        setStatus(order, "canceled", System.currentTimeMillis() / 1000);
        return Backend.Answer.message("Tu pedido fue cancelado.", statusAnswer(order, "canceled"));
    }

    private Object received(Backend.Call call) {
        ObjectNode order = own(call.customer(), call.param("entityId"));
        if (!Arrays.asList("orden_despachada", "orden_entregada", "orden_no_recibida").contains(order.path("status").asText())) {
            throw new Backend.Failure(400, "Este pedido no se puede marcar como recibido.");
        }
        setStatus(order, "orden_recibida", System.currentTimeMillis() / 1000);
        return Backend.Answer.message("¡Gracias por confirmar que recibiste tu pedido!", statusAnswer(order, "marked_as_received"));
    }

    private Object notReceived(Backend.Call call) {
        ObjectNode order = own(call.customer(), call.param("entityId"));
        if (!Arrays.asList("orden_despachada", "orden_entregada").contains(order.path("status").asText())) {
            throw new Backend.Failure(400, "Este pedido no se puede reportar como no recibido.");
        }
        setStatus(order, "orden_no_recibida", System.currentTimeMillis() / 1000);
        return Backend.Answer.message("Recibimos tu reporte, te contactaremos por el chat.", statusAnswer(order, "marked_not_received"));
    }

    private static ObjectNode statusAnswer(ObjectNode order, String flag) {
        ObjectNode data = JSON.createObjectNode();
        data.put("success", true);
        data.put(flag, true);
        data.set("status_history", order.get("status_history").deepCopy());
        return data;
    }

    /** The stores that could take the order instead: near its address, with all its products in stock. */
    private Object storesForOrder(Backend.Call call) {
        ObjectNode order = own(call.customer(), call.param("orderId"));
        double[] point = orderPoint(order);
        ArrayNode stores = JSON.createArrayNode();
        for (ObjectNode store : backend.storesNear(point[0], point[1])) {
            if (!hasStock(store, order)) {
                continue;
            }
            ObjectNode view = backend.storeView(store, point[0], point[1]);
            ArrayNode products = view.putArray("products");
            double cost = 0;
            for (JsonNode line : order.path("products")) {
                ObjectNode product = backend.productIn(store, backend.find("products", "entity_id", line.path("entity_id").asText()));
                products.add(product);
                cost += product.path("price").asDouble() * line.path("qty").asInt();
            }
            view.put("cost", Math.round(cost * 100) / 100.0);
            stores.add(view);
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("success", true);
        data.set("colmados", stores);
        return data;
    }

    private Object changeStore(Backend.Call call) {
        ObjectNode order = own(call.customer(), call.param("orderId"));
        String status = order.path("status").asText();
        if (!status.equals(backend.list("order_statuses").path(0).asText("pending")) && !status.equals("orden_rechazada")) {
            throw new Backend.Failure(400, "Tu pedido ya no se puede cambiar de colmado.");
        }
        ObjectNode store = backend.find("stores", "storelocator_id", call.param("storeId"));
        if (store == null || store.path("storelocator_id").asText().equals(order.path("colmado_id").asText())) {
            throw new Backend.Failure(404, "Elige otro colmado.");
        }
        String storeName = store.path("name").asText();
        if (!open(store)) {
            throw new Backend.Failure(400, storeName + " no está disponible en este momento.");
        }
        // A card order may move to a store that takes cash only, as the app asks the customer: it is then paid in cash.
        boolean card = order.path("is_tarjeta").asText().equals("1") && takes(store, true);
        if (!takes(store, card)) {
            throw new Backend.Failure(400, storeName + " no toma este método de pago.");
        }
        if (!hasStock(store, order)) {
            throw new Backend.Failure(400, storeName + " no tiene todos los productos de tu pedido.");
        }
        ObjectNode oldStock = (ObjectNode) backend.find("stores", "storelocator_id", order.path("colmado_id").asText()).get("stock");
        ObjectNode stock = (ObjectNode) store.get("stock");
        for (JsonNode line : order.path("products")) {
            String id = line.path("entity_id").asText();
            int qty = line.path("qty").asInt();
            oldStock.put(id, oldStock.path(id).asInt() + qty);
            stock.put(id, stock.path(id).asInt() - qty);
            if (!line.path("is_coupon").asBoolean()) {
                ((ObjectNode) line).put("price", store.path("prices").path(id).asDouble());
            }
        }
        ArrayNode lines = (ArrayNode) order.get("products");
        putStore(order, store, lines, order.path("event_info").path("identifier").asText(), "1".equals(order.path("is_checking").asText()), null);
        double subtotal = total(lines, null);
        double discount = Math.min(subtotal, order.path("discount_amount").asDouble());
        order.put("discount_amount", discount > 0 ? money(discount) : "");
        order.put("grand_total", money(subtotal - discount));
        order.put("is_tarjeta", card ? "1" : "0");
        setStatus(order, backend.list("order_statuses").path(0).asText("pending"), System.currentTimeMillis() / 1000);
        ObjectNode data = JSON.createObjectNode();
        data.set("order", order.deepCopy());
        data.put("placed", true);
        return Backend.Answer.message("Cambiaste de colmado exitosamente.", data);
    }

    private Object pay(Backend.Call call) {
        ObjectNode customer = call.customer();
        ObjectNode order = own(customer, call.param("orderId"));
        if (!inProgress(order)) {
            throw new Backend.Failure(400, "Este pedido ya no se puede pagar.");
        }
        if (order.path("is_tarjeta").asText().equals("1")
                && order.path("disclaimer_messages").path("credit_card_payment_failed").asText().isEmpty()) {
            throw new Backend.Failure(400, "Este pedido ya está pagado con tarjeta.");
        }
        ObjectNode card = enabledCard(customer.path("entity_id").asText(), call.param("cardId"));
        ObjectNode store = backend.find("stores", "storelocator_id", order.path("colmado_id").asText());
        if (!takes(store, true)) {
            throw new Backend.Failure(400, store.path("name").asText() + " no toma pagos con tarjeta.");
        }
        order.put("is_tarjeta", "1");
        charge(order, card);
        ObjectNode data = JSON.createObjectNode();
        data.put("success", true);
        return Backend.Answer.message(order.path("disclaimer_messages").path("order_successfully_charged").asText(), data);
    }

    // ---- feedback

    private Object questions() {
        ArrayNode questions = JSON.createArrayNode();
        for (JsonNode question : backend.list("feedback_questions")) {
            if (question.path("status").asText().equals("1")) {
                questions.add(question.deepCopy());
            }
        }
        return questions;
    }

    private Object cancelFeedback(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode order = own(call.customer(), text(request, "order_id"));
        order.set("cancel_feedback", request.path("feedback").deepCopy());
        ObjectNode data = JSON.createObjectNode();
        data.put("saved", true);
        return Backend.Answer.message("¡Gracias por tus comentarios!", data);
    }

    private Object rate(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode order = own(call.customer(), text(request, "order_id"));
        if (!Arrays.asList("orden_entregada", "orden_recibida", "orden_no_recibida").contains(order.path("status").asText())) {
            throw new Backend.Failure(400, "Podrás calificar tu pedido cuando te llegue.");
        }
        if (!order.path("rate").asText().isEmpty()) {
            throw new Backend.Failure(400, "Ya calificaste este pedido.");
        }
        double rating = request.path("rating").asDouble();
        order.put("rate", rating == Math.floor(rating) ? String.valueOf((long) rating) : String.valueOf(rating));
        order.put("rate_comment", text(request, "comment"));
        order.set("rating", request.path("feedback").deepCopy());
        ObjectNode data = JSON.createObjectNode();
        data.put("rated", true);
        return Backend.Answer.message("¡Gracias por calificar tu pedido!", data);
    }

    // ---- coupons: templates in "coupons", the ones each customer holds in "wallet"

    private Object wallet(ObjectNode customer) {
        ArrayNode coupons = JSON.createArrayNode();
        String now = Backend.timestamp();
        for (JsonNode entry : backend.list("wallet")) {
            ObjectNode template = backend.find("coupons", "code", entry.path("code").asText());
            if (entry.path("customer_id").asText().equals(customer.path("entity_id").asText()) && template != null
                    && template.path("to_date").asText().compareTo(now) >= 0
                    && entry.path("customer_used").asInt() < template.path("uses_per_customer").asInt()) {
                ObjectNode coupon = template.deepCopy();
                coupon.remove("not_products");
                coupon.put("id_customer", entry.path("customer_id").asText());
                coupon.put("fecha_regalado", entry.path("fecha_regalado").asText());
                coupon.put("customer_used", entry.path("customer_used").asText());
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    private Object assignCoupon(Backend.Call call) {
        ObjectNode customer = call.customer();
        String customerId = customer.path("entity_id").asText();
        ObjectNode template = template(text(call.request(), "coupon"));
        int given = 0;
        for (JsonNode entry : backend.list("wallet")) {
            if (entry.path("code").asText().equals(template.path("code").asText())) {
                if (entry.path("customer_id").asText().equals(customerId)) {
                    throw new Backend.Failure(400, "Ya tienes este cupón.");
                }
                given++;
            }
        }
        if (given >= template.path("uses_per_coupon").asInt()) {
            throw new Backend.Failure(400, "Este cupón se agotó.");
        }
        ObjectNode entry = backend.list("wallet").addObject();
        entry.put("customer_id", customerId);
        entry.put("code", template.path("code").asText());
        entry.put("customer_used", 0);
        entry.put("fecha_regalado", Backend.timestamp());
        return Backend.Answer.message("¡Cupón agregado!", wallet(customer));
    }

    /** The coupon's limits; the app checks them against its cart. */
    private Object validateCoupon(Backend.Call call) {
        ObjectNode template = usableCoupon(call.customer().path("entity_id").asText(), text(call.request(), "coupon"))[0];
        ObjectNode data = JSON.createObjectNode();
        data.put("min", template.path("min").asDouble());
        data.put("max", template.path("max").asDouble());
        data.put("type", template.path("type").asText());
        data.put("balance", template.path("balance").asDouble());
        ArrayNode excluded = data.putArray("not_products");
        for (JsonNode sku : template.path("not_products")) {
            excluded.addObject().put("sku", sku.asText());
        }
        return data;
    }

    /** An active coupon template by code (any letter case), within its dates. */
    private ObjectNode template(String code) {
        String now = Backend.timestamp();
        for (JsonNode template : backend.list("coupons")) {
            if (template.path("code").asText().equalsIgnoreCase(code.trim()) && template.path("status").asText().equals("1")) {
                if (template.path("from_date").asText().compareTo(now) > 0 || template.path("to_date").asText().compareTo(now) < 0) {
                    throw new Backend.Failure(400, "Este cupón no está vigente.");
                }
                return (ObjectNode) template;
            }
        }
        throw new Backend.Failure(404, "Este cupón no existe.");
    }

    /** The template and the customer's wallet entry of a coupon the customer can still use. */
    private ObjectNode[] usableCoupon(String customerId, String code) {
        ObjectNode template = template(code);
        for (JsonNode entry : backend.list("wallet")) {
            if (entry.path("customer_id").asText().equals(customerId) && entry.path("code").asText().equals(template.path("code").asText())) {
                if (entry.path("customer_used").asInt() >= template.path("uses_per_customer").asInt()) {
                    throw new Backend.Failure(400, "Ya usaste este cupón.");
                }
                return new ObjectNode[]{template, (ObjectNode) entry};
            }
        }
        throw new Backend.Failure(404, "No tienes este cupón. Agrégalo con su código.");
    }

    /** The discount as the app's cart computes it: on the products the coupon applies to. */
    private double couponDiscount(ObjectNode template, ArrayNode lines) {
        double applicable = total(lines, template.path("not_products"));
        double min = template.path("min").asDouble();
        double max = template.path("max").asDouble();
        double balance = template.path("balance").asDouble();
        if (!(min == 0 && max == 0) && applicable < min) {
            throw new Backend.Failure(400, "Este cupón solo es válido para compras de al menos RD$" + money(min) + " en productos aplicables.");
        }
        if (template.path("type").asText().equals("money")) {
            return Math.min(balance, applicable);
        }
        return (max > 0 ? Math.min(applicable, max) : applicable) * balance / 100;
    }

    // ---- cards

    private Object cards(Backend.Call call) {
        ArrayNode cards = JSON.createArrayNode();
        for (ObjectNode card : cardsOf(call.customer().path("entity_id").asText())) {
            cards.add(cardView(card));
        }
        return cards;
    }

    private Object setDefaultCard(Backend.Call call) {
        String customerId = call.customer().path("entity_id").asText();
        ObjectNode chosen = card(customerId, call.param("cardId"));
        for (ObjectNode card : cardsOf(customerId)) {
            card.put("default_card", card == chosen);
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("set_default", true);
        return Backend.Answer.message("Tu tarjeta predeterminada fue actualizada.", data);
    }

    private Object removeCard(Backend.Call call) {
        ObjectNode card = card(call.customer().path("entity_id").asText(), call.param("cardId"));
        ArrayNode cards = backend.list("cards");
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) == card) {
                cards.remove(i);
                break;
            }
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("removed", true);
        return Backend.Answer.message("Tu tarjeta fue eliminada.", data);
    }

    private Object activateCard(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode card = card(call.customer().path("entity_id").asText(), text(request, "cardId", "card_id"));
        if (!card.path("activation_code").asText().equals(text(request, "activationCode", "activation_code").trim())) {
            throw new Backend.Failure(400, "El código de activación no es correcto.");
        }
        card.put("enabled", true);
        ObjectNode data = JSON.createObjectNode();
        data.put("active", true);
        return Backend.Answer.message("¡Tu tarjeta fue activada!", data);
    }

    /** Whether the customer has a card that can pay. */
    private Object validateCard(Backend.Call call) {
        boolean valid = false;
        for (ObjectNode card : cardsOf(call.customer().path("entity_id").asText())) {
            valid |= card.path("enabled").asBoolean();
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("valid_cc", valid);
        return data;
    }

    private Object capturePage(Backend.Call call, String error) {
        captureCustomer(call);
        String action = "/web/card/capture?customer=" + call.query.get("customer") + "&amp;key=" + call.query.get("key");
        return Backend.Answer.html(Backend.page("Agregar tarjeta", (error == null ? "" : "<p style=\"color:#c62828\">" + error + "</p>")
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<p><label>Nombre en la tarjeta<br><input name=\"owner\" autocomplete=\"cc-name\" required></label></p>"
                + "<p><label>Número de la tarjeta<br><input name=\"number\" inputmode=\"numeric\" autocomplete=\"cc-number\" required></label></p>"
                + "<p><label>Vencimiento (MM/AA)<br><input name=\"expiration\" placeholder=\"MM/AA\" autocomplete=\"cc-exp\" required></label></p>"
                + "<p><label>CVV<br><input name=\"cvv\" inputmode=\"numeric\" autocomplete=\"cc-csc\" required></label></p>"
                + "<p><button type=\"submit\">Guardar tarjeta</button></p></form>"));
    }

    /** Stores the posted card, not yet enabled; the activation code goes out on stdout. */
    private Object capture(Backend.Call call) {
        ObjectNode customer = captureCustomer(call);
        String owner = text(call.body, "owner").trim();
        String number = text(call.body, "number").replaceAll("[ -]", "");
        String[] expiration = text(call.body, "expiration").trim().split("/");
        String cvv = text(call.body, "cvv").trim();
        String error = null;
        if (owner.isEmpty()) {
            error = "Escribe el nombre que aparece en la tarjeta.";
        } else if (!number.matches("\\d{13,19}") || !luhn(number)) {
            error = "El número de la tarjeta no es válido.";
        } else if (expiration.length != 2 || !expiration[0].matches("0[1-9]|1[0-2]") || !expiration[1].matches("\\d{2}|\\d{4}")
                || (expiration[1].length() == 2 ? "20" : "").concat(expiration[1]).concat(expiration[0])
                .compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) < 0) {
            error = "La fecha de vencimiento no es válida.";
        } else if (!cvv.matches("\\d{3,4}")) {
            error = "El CVV no es válido.";
        }
        if (error != null) {
            return capturePage(call, error);
        }
        String customerId = customer.path("entity_id").asText();
        long id = backend.nextId();
        ObjectNode card = backend.list("cards").addObject();
        card.put("id", id);
        card.put("entity_id", String.valueOf(id));
        card.put("customer_id", customerId);
        card.put("payment_profile_id", id);
        card.put("brand", number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : "Tarjeta");
        card.put("type", "CreditCard");
        card.put("card_owner", owner);
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        card.put("token", token.toString());
        card.put("expiration", (expiration[1].length() == 2 ? "20" : "") + expiration[1] + expiration[0]);
        card.put("last_four", Integer.parseInt(number.substring(number.length() - 4)));
        card.put("enabled", false);
        card.put("default_card", cardsOf(customerId).size() == 1);
        card.put("created_at", Backend.timestamp());
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        card.put("activation_code", code);
        System.out.println("Card activation code for " + customerId + ": " + code);
        return Backend.Answer.html(Backend.page("Tarjeta guardada", "<p>Guardamos tu tarjeta terminada en "
                + number.substring(number.length() - 4) + ". Escribe en la app el código de activación que te enviamos.</p>"
                + "<script>window.close();</script>"));
    }

    /** The customer the capture page's address stands for; its key replaces a token. */
    private ObjectNode captureCustomer(Backend.Call call) {
        String id = String.valueOf(call.query.get("customer"));
        ObjectNode customer = backend.customerById(id);
        if (customer == null || !backend.cardCaptureKey(id).equals(call.query.get("key"))) {
            throw new Backend.Failure(403, "Enlace no válido", Backend.Answer.html(Backend.page("Enlace no válido",
                    "<p>Abre la página de tarjetas desde la app.</p>")));
        }
        return customer;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private List<ObjectNode> cardsOf(String customerId) {
        List<ObjectNode> cards = new ArrayList<>();
        for (JsonNode card : backend.list("cards")) {
            if (card.path("customer_id").asText().equals(customerId)) {
                cards.add((ObjectNode) card);
            }
        }
        return cards;
    }

    private ObjectNode card(String customerId, String cardId) {
        for (ObjectNode card : cardsOf(customerId)) {
            if (card.path("id").asText().equals(cardId)) {
                return card;
            }
        }
        throw new Backend.Failure(404, "No encontramos esta tarjeta.");
    }

    private ObjectNode enabledCard(String customerId, String cardId) {
        ObjectNode card = card(customerId, cardId);
        if (!card.path("enabled").asBoolean()) {
            throw new Backend.Failure(400, "Activa tu tarjeta con su código antes de usarla.");
        }
        return card;
    }

    private static ObjectNode cardView(ObjectNode card) {
        ObjectNode view = card.deepCopy();
        view.remove(Arrays.asList("customer_id", "activation_code"));
        return view;
    }

    /** Puts the card on the order; the charge itself always goes through here. */
    private static void charge(ObjectNode order, ObjectNode card) {
        order.put("card_id", card.path("id").asText());
        ObjectNode info = cardView(card);
        info.remove(Arrays.asList("id", "enabled", "default_card"));
        order.set("cc_info", info);
        order.putObject("disclaimer_messages").put("order_successfully_charged",
                "Tu pedido fue cobrado a tu tarjeta terminada en " + String.format("%04d", card.path("last_four").asInt()) + ".");
    }

    // ---- shared

    /** The customer's orders, newest first, with their statuses brought up to date; benefit orders are left out. */
    private List<ObjectNode> ordersOf(ObjectNode customer) {
        List<ObjectNode> orders = new ArrayList<>();
        for (JsonNode order : backend.list("orders")) {
            if (order.path("customer_id").asText().equals(customer.path("entity_id").asText()) && !order.path("benefit").asBoolean()) {
                advance((ObjectNode) order);
                orders.add(0, (ObjectNode) order);
            }
        }
        return orders;
    }

    private ObjectNode own(ObjectNode customer, String orderId) {
        for (ObjectNode order : ordersOf(customer)) {
            if (order.path("entity_id").asText().equals(orderId)) {
                return order;
            }
        }
        throw new Backend.Failure(404, "No encontramos este pedido.");
    }

    /** Moves an order along order_statuses, one step per order_status_seconds since its last change. */
    private void advance(ObjectNode order) {
        ArrayNode chain = backend.list("order_statuses");
        long seconds = backend.data.path("order_status_seconds").asLong(60);
        long now = System.currentTimeMillis() / 1000;
        for (int step = index(chain, order.path("status").asText()); step >= 0 && step < chain.size() - 1; step++) {
            long last = order.path("status_history").path(0).path("created_at_unix").asLong();
            if (now - last < seconds) {
                return;
            }
            setStatus(order, chain.get(step + 1).asText(), last + seconds);
        }
    }

    private boolean inProgress(ObjectNode order) {
        return index(backend.list("order_statuses"), order.path("status").asText()) >= 0;
    }

    private static int index(ArrayNode chain, String status) {
        for (int i = 0; i < chain.size(); i++) {
            if (chain.get(i).asText().equals(status)) {
                return i;
            }
        }
        return -1;
    }

    /** A status change: the order's status and state, a history entry (newest first) and a notification. */
    private void setStatus(ObjectNode order, String status, long at) {
        String label;
        String message;
        String number = order.path("increment_id").asText();
        switch (status) {
            case "pending":
                label = "Pendiente";
                message = "Tu pedido #" + number + " fue enviado a " + order.path("colmado_name").asText() + ".";
                break;
            case "orden_despachada":
                label = "Orden despachada";
                message = "Tu pedido #" + number + " va en camino.";
                break;
            case "orden_entregada":
                label = "Avísanos cuando llegue";
                message = "Tu pedido #" + number + " fue entregado. Avísanos cuando llegue.";
                break;
            case "orden_recibida":
                label = "Recibida";
                message = "Confirmaste que recibiste tu pedido #" + number + ".";
                break;
            case "orden_no_recibida":
                label = "No Recibida";
                message = "Reportaste que tu pedido #" + number + " no ha llegado.";
                break;
            case "canceled":
                label = "Cancelada";
                message = "Tu pedido #" + number + " fue cancelado.";
                break;
            default:
                label = status;
                message = "Tu pedido #" + number + ": " + status + ".";
        }
        String state = status.equals("orden_entregada") || status.equals("orden_recibida") ? "complete"
                : status.equals("orden_no_recibida") ? "no_recibida_aun" : status.equals("canceled") ? "canceled" : "processing";
        order.put("status", status);
        order.put("state", state);
        ObjectNode entry = ((ArrayNode) order.get("status_history")).insertObject(0);
        entry.put("entity_id", String.valueOf(backend.nextId()));
        entry.put("parent_id", order.path("entity_id").asText());
        entry.put("is_customer_notified", "1");
        entry.put("is_visible_on_front", "1");
        entry.put("is_visible", "1");
        entry.put("status", status);
        entry.put("state", state);
        entry.put("status_label", label);
        entry.put("comment", message);
        entry.put("created_at", Backend.timestamp(at * 1000));
        entry.put("created_at_unix", at);
        backend.notify(order.path("customer_id").asText(), "1", order.path("entity_id").asText(), message);
    }

    /** The store's fields on the order: who prepares it, its shipping and the event it belongs to. */
    private void putStore(ObjectNode order, ObjectNode store, ArrayNode lines, String event, boolean checkin, JsonNode request) {
        order.put("colmado_id", store.path("storelocator_id").asText());
        order.put("colmado_name", store.path("name").asText());
        order.put("colmado_address", store.path("address").asText());
        order.put("colmado_phone", store.path("phone").asText());
        order.put("colmado_lat", store.path("latitude").asText());
        order.put("colmado_lng", store.path("longtitude").asText());
        order.put("shipping_amount", checkin ? 0 : store.path("delivery_amount").asDouble());
        order.set("products", lines);
        int items = 0;
        for (JsonNode line : lines) {
            items += line.path("qty").asInt();
        }
        order.put("total_item_count", String.valueOf(items));
        order.put("subtotal", money(total(lines, null)));
        if (event.isEmpty()) {
            event = checkin ? "main_checking" : request != null && request.path("is_baseball").asBoolean() ? "main_baseball" : "main_delivery";
        }
        ObjectNode menu = backend.find("home_menu", "identifier", event);
        ObjectNode info = menu == null ? JSON.createObjectNode().put("identifier", event) : menu.deepCopy();
        info.put("name", store.path("name").asText());
        order.set("event_info", info);
    }

    /** Checks that the store has enough of each product. */
    private void checkStock(ObjectNode store, Map<String, Integer> quantities) {
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            int left = store.path("stock").path(entry.getKey()).asInt();
            if (left < entry.getValue()) {
                throw new Backend.Failure(400, "En " + store.path("name").asText() + " solo quedan " + left + " de "
                        + backend.find("products", "entity_id", entry.getKey()).path("name").asText() + ".");
            }
        }
    }

    private static boolean hasStock(ObjectNode store, ObjectNode order) {
        for (JsonNode line : order.path("products")) {
            String id = line.path("entity_id").asText();
            if (!store.path("prices").has(id) || store.path("stock").path(id).asInt() < line.path("qty").asInt()) {
                return false;
            }
        }
        return true;
    }

    private static boolean open(ObjectNode store) {
        return store.path("is_store_open").asText().equals("1") && store.path("availability_status").asBoolean();
    }

    /** Whether the store takes the payment method: "token" for cards, "efectivo" for cash. */
    private static boolean takes(ObjectNode store, boolean card) {
        for (JsonNode method : store.path("pay_method")) {
            if (method.asText().toLowerCase(Locale.ROOT).contains(card ? "token" : "efectivo")) {
                return true;
            }
        }
        return false;
    }

    /** The lines' total, leaving out coupon lines when skus to exclude are given. */
    private static double total(ArrayNode lines, JsonNode excludedSkus) {
        double total = 0;
        for (JsonNode line : lines) {
            boolean excluded = false;
            for (JsonNode sku : excludedSkus == null ? JSON.createArrayNode() : excludedSkus) {
                excluded |= sku.asText().equals(line.path("sku").asText());
            }
            if (excludedSkus == null || (!excluded && !line.path("is_coupon").asBoolean())) {
                total += line.path("price").asDouble() * line.path("qty").asInt();
            }
        }
        return total;
    }

    private void addPoints(ObjectNode customer, int points) {
        String total = String.valueOf(customer.path("customer_points").asInt(customer.path("points").asInt()) + points);
        customer.put("customer_points", total);
        customer.put("points", total);
    }

    /** Where the order goes: its delivery address, or the store itself for a check-in order. */
    private double[] orderPoint(ObjectNode order) {
        ObjectNode address = backend.find("addresses", "entity_id", order.path("address_id").asText());
        if (address != null) {
            return new double[]{address.path("latitude").asDouble(), address.path("longitude").asDouble()};
        }
        return new double[]{order.path("colmado_lat").asDouble(), order.path("colmado_lng").asDouble()};
    }

    private static String addressText(ObjectNode address) {
        StringBuilder text = new StringBuilder(address.path("street").asText());
        if (!address.path("numero_casa").asText().isEmpty()) {
            text.append(" #").append(address.path("numero_casa").asText());
        }
        for (String field : new String[]{"edificio", "apartamento", "street0", "city"}) {
            if (!address.path(field).asText().isEmpty()) {
                text.append(", ").append(address.path(field).asText());
            }
        }
        return text.toString();
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
