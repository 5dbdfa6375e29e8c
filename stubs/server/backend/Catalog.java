// Stands in for the app's backend server: see Backend. The catalog: start-up loads (init, pre-home, settings),
// store lists by place, event and products, products and banners, seats, suggestions and the beer-holiday survey.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static backend.Backend.JSON;

final class Catalog {

    /** Home-menu identifiers as the app names them: the beer-holiday event, and delivery, the home without one. */
    private static final String BEER_HOLIDAY = "beerholiday";
    private static final String DELIVERY = "main_delivery";

    private final Backend backend;

    Catalog(Backend backend) {
        this.backend = backend;
        // Literal routes before the ones with a parameter in the same place.
        backend.on("GET", "init", call -> {
            ObjectNode customer = call.customer();
            return init(customer, null, backend.defaultAddress(customer));
        });
        backend.on("GET", "init/prehome", call -> preHome(call));
        backend.on("GET", "init/prehome/validated", this::validated);
        backend.on("GET", "init/prehome/{latitude}/{longitude}", this::preHome);
        backend.on("GET", "init/{event}", call -> {
            ObjectNode customer = call.customer();
            return init(customer, call.param("event"), backend.defaultAddress(customer));
        });
        backend.on("GET", "init/{event}/{latitude}/{longitude}", call -> {
            ObjectNode point = JSON.createObjectNode();
            point.put("latitude", call.param("latitude"));
            point.put("longitude", call.param("longitude"));
            return init(customerOrGuest(call), call.param("event"), point);
        });
        backend.on("GET", "general/settings/{hashKey}", this::settings);
        backend.on("GET", "redis-lastupdate", call -> {
            call.claims();
            ObjectNode data = JSON.createObjectNode();
            data.put("last_update", backend.data.path("last_update").asLong());
            return data;
        });
        backend.on("GET", "persistent-message", call -> {
            call.claims();
            return Backend.Answer.message(backend.data.path("persistent_message").asText(""), null);
        });

        backend.on("GET", "colmado/checkin/{latitude}/{longtitude}", call -> checkinList(call, "is_checkin"));
        backend.on("GET", "colmado/baseball/{latitude}/{longtitude}", call -> checkinList(call, "is_estadio"));
        backend.on("GET", "colmado/event/list/{latitude}/{longtitude}", call -> {
            call.claims();
            return views(near(call.param("latitude"), call.param("longtitude"), null), call.param("latitude"),
                    call.param("longtitude"));
        });
        backend.on("POST", "colmado/list/by-products", this::byProducts);
        backend.on("POST", "colmado/suggest", call -> {
            ObjectNode suggestion = suggestion(call, "colmado");
            for (String field : new String[]{"sector", "colmado", "telefono", "email"}) {
                suggestion.put(field, Backend.text(call.request(), field));
            }
            ObjectNode data = JSON.createObjectNode();
            data.put("success", true);
            return data;
        });
        backend.on("GET", "colmado/asientos/{storeId}", call -> {
            call.claims();
            ArrayNode seats = JSON.createArrayNode();
            for (JsonNode section : backend.list("stadium_seats")) {
                if (section.path("store_id").asText().equals(call.param("storeId"))) {
                    seats.add(Backend.view(section));
                }
            }
            return seats;
        });
        backend.on("POST", "colmado/event/beer_holiday", call -> {
            call.claims();
            JsonNode request = call.request();
            String latitude = Backend.text(request, "latitude");
            String longitude = Backend.text(request, "longitude");
            boolean suggestedOnly = "1".equals(Backend.text(request, "beerHoliday", "beer_holiday"));
            List<ObjectNode> stores = new ArrayList<>();
            for (ObjectNode store : near(latitude, longitude, BEER_HOLIDAY)) {
                if (!suggestedOnly || "1".equals(store.path("beer_holiday").asText())) {
                    stores.add(store);
                }
            }
            ObjectNode data = JSON.createObjectNode();
            data.set("colmados", views(stores, latitude, longitude));
            return data;
        });
        backend.on("POST", "colmado/encuesta/beer_holiday", call -> {
            JsonNode request = call.request();
            ObjectNode survey = backend.list("beer_holiday_surveys").addObject();
            survey.put("id", String.valueOf(backend.nextId()));
            survey.put("customer_id", call.claims().path("data").path("entity_id").asText(""));
            survey.put("cnd_code", Backend.text(request, "cnd_code"));
            survey.set("respuestas", request.path("respuestas").isArray() ? request.get("respuestas") : JSON.createArrayNode());
            survey.put("comment", Backend.text(request, "comment"));
            survey.put("date", Backend.timestamp());
            ObjectNode data = JSON.createObjectNode();
            data.put("saved", true);
            return Backend.Answer.message("¡Gracias por responder la encuesta!", data);
        });
        // The app sends the longitude before the latitude here (StoreRepository through EventService).
        backend.on("GET", "event/stores/{eventName}/{longitude}/{latitude}/{isCheckin}", call -> {
            call.claims();
            String event = eventId(call.param("eventName"));
            boolean checkin = Boolean.parseBoolean(call.param("isCheckin"));
            List<ObjectNode> stores = new ArrayList<>();
            for (ObjectNode store : near(call.param("latitude"), call.param("longitude"), event)) {
                if (!checkin || store.path("is_checkin").asBoolean()) {
                    stores.add(store);
                }
            }
            JsonNode menu = event == null ? null : backend.find("home_menu", "identifier", event);
            ObjectNode data = JSON.createObjectNode();
            data.put("event_type", menu == null ? null : menu.path("event_type").asText());
            data.put("server_time", System.currentTimeMillis());
            data.set("stores", views(stores, call.param("latitude"), call.param("longitude")));
            return data;
        });

        backend.on("GET", "products/detail/in-colmado/{storeId}", call -> storeProducts(call, null));
        backend.on("GET", "products/in-colmado/{storeId}", call -> storeProducts(call, null));
        backend.on("GET", "event/products/{eventName}/{storeId}", call -> storeProducts(call, eventId(call.param("eventName"))));
        backend.on("GET", "banners/{event}", call -> {
            call.claims();
            ObjectNode data = JSON.createObjectNode();
            data.set("banners", banners(eventId(call.param("event"))));
            return data;
        });
        backend.on("POST", "products/suggest", call -> {
            ObjectNode suggestion = suggestion(call, "producto");
            suggestion.put("product_name", Backend.text(call.request(), "product_name"));
            suggestion.put("product_description", Backend.text(call.request(), "product_description"));
            ObjectNode data = JSON.createObjectNode();
            data.put("success", true);
            return data;
        });

        backend.onWeb("GET", "novedades", call -> Backend.Answer.html(Backend.page("Novedades",
                "<p>Muy pronto, nuevos eventos y ofertas en tu colmado.</p>")));
    }

    // ---- start-up loads

    /** The catalog as seen from a point: the stores of the event covering it, their products and prices, its banners. */
    private ObjectNode init(ObjectNode customer, String event, JsonNode point) {
        String id = event == null || event.isEmpty() ? DELIVERY : eventId(event);
        String latitude = point == null ? null : point.path("latitude").asText();
        String longitude = point == null ? null : point.path("longitude").asText();
        List<ObjectNode> stores = point == null ? new ArrayList<>() : near(latitude, longitude, id);
        ObjectNode data = JSON.createObjectNode();
        ArrayNode addresses = data.putArray("address");
        if (customer != null) {
            for (JsonNode address : backend.addresses(customer)) {
                ObjectNode view = Backend.view(address);
                view.put("customer", view.path("customer_id").asText());
                view.remove("customer_id");
                view.put("default", Backend.isDefault(address));
                addresses.add(view);
            }
            data.put("credit_card_capture_form_url", backend.cardCaptureUrl(customer));
        }
        data.set("banners", banners(id));
        ArrayNode categories = data.putArray("categories");
        // Each product once, as the nearest store that has it in stock sells it; by-products gives every store's.
        ArrayNode products = data.putArray("products");
        for (JsonNode product : backend.list("products")) {
            if (!has(product.path("events"), id)) {
                continue;
            }
            for (ObjectNode store : stores) {
                ObjectNode sold = inStock(store, product);
                if (sold != null) {
                    products.add(sold);
                    break;
                }
            }
        }
        // The categories that hold one of those products, each whole with its sub-categories.
        for (JsonNode category : backend.list("categories")) {
            if (holdsOneOf(category, products)) {
                categories.add(category);
            }
        }
        data.set("colmados", views(stores, latitude, longitude));
        return data;
    }

    /** Whether one of the products is in the category; a product sold by a store names the category above its own too. */
    private static boolean holdsOneOf(JsonNode category, ArrayNode products) {
        for (JsonNode product : products) {
            if (has(product.path("category"), category.path("id").asText())) {
                return true;
            }
        }
        return false;
    }

    /** The pre-home tiles; the same for every place, as the stores of a tile are asked for when it is chosen. */
    private Object preHome(Backend.Call call) {
        call.claims();
        ObjectNode data = JSON.createObjectNode();
        ArrayNode categories = data.putArray("categories");
        for (JsonNode menu : backend.list("home_menu")) {
            categories.add(tile(menu));
        }
        return data;
    }

    /**
     * Whether the customer's default address is covered: the tiles some store near it serves, the first being the
     * one the app opens when there is nothing to choose. A guest has no address here and gets every tile.
     */
    private Object validated(Backend.Call call) {
        ObjectNode customer = customerOrGuest(call);
        ObjectNode data = JSON.createObjectNode();
        ArrayNode categories = data.putArray("categories");
        if (customer == null) {
            for (JsonNode menu : backend.list("home_menu")) {
                categories.add(tile(menu));
            }
        } else {
            JsonNode address = backend.defaultAddress(customer);
            if (address == null) {
                data.put("enable", "1");
                data.put("loaded", false);
                return Backend.Answer.message("Agrega una dirección para ver los colmados que te llevan tu pedido.", data);
            }
            List<ObjectNode> stores = near(address.path("latitude").asText(), address.path("longitude").asText(), null);
            for (JsonNode menu : backend.list("home_menu")) {
                for (ObjectNode store : stores) {
                    if (has(store.path("events"), menu.path("identifier").asText())) {
                        categories.add(tile(menu));
                        break;
                    }
                }
            }
        }
        // With one tile there is nothing to choose, so the pre-home is skipped; without any, the app shows it with the message.
        data.put("enable", categories.size() == 1 ? "0" : "1");
        data.put("loaded", categories.size() > 0);
        if (categories.size() == 0) {
            return Backend.Answer.message("Todavía no hay colmados que lleguen a tu dirección principal. "
                    + "Prueba con otra dirección.", data);
        }
        return data;
    }

    /** The settings, terms and privacy in Base64 as the app decodes them; nothing new when the app has the same hash. */
    private Object settings(Backend.Call call) throws Exception {
        call.claims();
        ArrayNode settings = JSON.createArrayNode();
        for (JsonNode setting : backend.list("settings")) {
            ObjectNode copy = setting.deepCopy();
            JsonNode html = copy.path("content").get("html_value");
            if (html != null) {
                ((ObjectNode) copy.get("content")).put("html_value",
                        Base64.getEncoder().encodeToString(html.asText().getBytes(StandardCharsets.UTF_8)));
            }
            settings.add(copy);
        }
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(JSON.writeValueAsBytes(settings))) {
            hash.append(String.format("%02x", b));
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("settings", hash.toString().equals(call.param("hashKey")) ? JSON.createArrayNode() : settings);
        data.put("hash", hash.toString());
        return data;
    }

    // ---- stores

    private Object checkinList(Backend.Call call, String flag) {
        call.claims();
        List<ObjectNode> stores = new ArrayList<>();
        for (ObjectNode store : near(call.param("latitude"), call.param("longtitude"), null)) {
            if (store.path(flag).asBoolean()) {
                stores.add(store);
            }
        }
        ObjectNode data = JSON.createObjectNode();
        data.put("can_list", !stores.isEmpty());
        data.set("colmados", views(stores, call.param("latitude"), call.param("longtitude")));
        return data;
    }

    /** The stores asked for, each with the products asked for that it has in stock, at its own prices. */
    private Object byProducts(Backend.Call call) {
        JsonNode address = null;
        ObjectNode customer = customerOrGuest(call);
        if (customer != null) {
            address = backend.defaultAddress(customer);
        }
        JsonNode request = call.request();
        ArrayNode colmados = JSON.createArrayNode();
        for (JsonNode storeId : request.path("colmados")) {
            ObjectNode store = backend.find("stores", "storelocator_id", storeId.asText());
            if (store == null) {
                continue;
            }
            ObjectNode view = address == null ? backend.storeView(store, null, null) : backend.storeView(store,
                    address.path("latitude").asDouble(), address.path("longitude").asDouble());
            ArrayNode products = view.putArray("products");
            for (JsonNode productId : request.path("products")) {
                ObjectNode product = backend.find("products", "entity_id", productId.asText());
                ObjectNode sold = product == null ? null : inStock(store, product);
                if (sold != null) {
                    products.add(sold);
                }
            }
            colmados.add(view);
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("colmados", colmados);
        data.put("canList", true);
        return data;
    }

    /** The stores covering a point, nearest first, and of an event when one is given. */
    private List<ObjectNode> near(String latitude, String longitude, String event) {
        List<ObjectNode> stores = new ArrayList<>();
        for (ObjectNode store : backend.storesNear(Double.parseDouble(latitude), Double.parseDouble(longitude))) {
            if (event == null || has(store.path("events"), event)) {
                stores.add(store);
            }
        }
        return stores;
    }

    private ArrayNode views(List<ObjectNode> stores, String latitude, String longitude) {
        ArrayNode views = JSON.createArrayNode();
        for (ObjectNode store : stores) {
            views.add(backend.storeView(store, latitude == null ? null : Double.parseDouble(latitude),
                    longitude == null ? null : Double.parseDouble(longitude)));
        }
        return views;
    }

    // ---- products and banners

    private Object storeProducts(Backend.Call call, String event) {
        call.claims();
        ObjectNode store = backend.find("stores", "storelocator_id", call.param("storeId"));
        if (store == null) {
            throw new Backend.Failure(404, "El colmado no existe.");
        }
        ObjectNode data = JSON.createObjectNode();
        ArrayNode products = data.putArray("products");
        for (JsonNode product : backend.list("products")) {
            ObjectNode sold = event != null && !has(product.path("events"), event) ? null : inStock(store, product);
            if (sold != null) {
                products.add(sold);
            }
        }
        return data;
    }

    /** A product as the store sells it, or null when the store doesn't sell it or has none left. */
    private ObjectNode inStock(JsonNode store, JsonNode product) {
        ObjectNode sold = backend.productIn(store, product);
        return sold != null && sold.path("product_limit").asInt() > 0 ? sold : null;
    }

    /** The banners of an event, or all of them. */
    private ArrayNode banners(String event) {
        ArrayNode banners = JSON.createArrayNode();
        for (JsonNode banner : backend.list("banners")) {
            if (event == null || banner.path("event").asText().equals(event)) {
                ObjectNode view = Backend.view(banner);
                view.remove("event"); // the app's Banner would read it as its is_event flag
                view.put("url_webview", backend.absolute(banner.path("url_webview").asText("")));
                banners.add(view);
            }
        }
        return banners;
    }

    private ObjectNode tile(JsonNode menu) {
        ObjectNode view = Backend.view(menu);
        view.put("url_webview", backend.absolute(menu.path("url_webview").asText("")));
        return view;
    }

    /** An event as the home menu names it: the app sends a tile's identifier, or its id from a channel; none when blank. */
    private String eventId(String event) {
        if (event.isEmpty()) {
            return null;
        }
        JsonNode menu = backend.find("home_menu", "id_unique", event);
        return menu == null ? event : menu.path("identifier").asText();
    }

    // ---- customers

    private ObjectNode customerOrGuest(Backend.Call call) {
        return backend.customerById(call.claims().path("data").path("entity_id").asText(""));
    }

    private ObjectNode suggestion(Backend.Call call, String type) {
        ObjectNode suggestion = backend.list("suggestions").addObject();
        suggestion.put("id", String.valueOf(backend.nextId()));
        suggestion.put("type", type);
        suggestion.put("customer_id", call.claims().path("data").path("entity_id").asText(""));
        suggestion.put("date", Backend.timestamp());
        return suggestion;
    }

    static boolean has(JsonNode list, String value) {
        for (JsonNode item : list) {
            if (item.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

}
