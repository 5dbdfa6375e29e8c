// Stands in for the beacon SDK's own server (net.obvirix): see Backend.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's posts to "<file>.php" under /mapi/: its users with their profiles, interest categories and favourites,
 * the campaigns its beacons, QR codes and NFC tags lead to, and the views and audits counted per campaign.
 * Seeded from sdk.json; every reply is {responseCode, responseMessage, ...} with the keys the SDK's datamodel reads.
 */
final class Sdk {

    private static final int OK = 200;
    /** The SDK's code for a refusal or "nothing for this": no such user, campaign or device. */
    private static final int FAILED = 201;
    private static final int BANNED = 999;

    private final Backend backend;
    /** sdk.json as loaded, then changed by the calls. */
    private final ObjectNode data;
    /** {campaignId: {viewed, audited}}, kept in memory only. */
    final ObjectNode counts = Backend.JSON.createObjectNode();

    Sdk(Backend backend) throws IOException {
        this.backend = backend;
        try (InputStream in = Sdk.class.getResourceAsStream("/sdk.json")) {
            data = (ObjectNode) Backend.JSON.readTree(in);
        }

        backend.onSdk("createmobileuser.php", call -> {
            String email = Backend.text(call.body, "email");
            if (find("users", "email", email) != null) {
                return Backend.Answer.bare(reply(FAILED, "Ya existe una cuenta con ese correo"));
            }
            ObjectNode user = data.withArray("users").addObject();
            user.put("UserUUID", UUID.randomUUID().toString().toUpperCase());
            for (String field : new String[]{"firstname", "email", "mobile", "password"}) {
                user.put(field, Backend.text(call.body, field));
            }
            user.put("acceptOffers", "0");
            user.put("maxInteractions", "0");
            user.put("banned", false);
            user.putArray("categories");
            user.putArray("favourites");
            return Backend.Answer.bare(reply(OK, "Tu cuenta fue creada").put("UserUUID", user.get("UserUUID").asText()));
        });
        backend.onSdk("mobilelogin.php", call -> {
            ObjectNode user = find("users", "email", Backend.text(call.body, "email"));
            if (user == null || !user.path("password").asText().equals(Backend.text(call.body, "password"))) {
                return Backend.Answer.bare(reply(FAILED, "Correo o contraseña incorrectos"));
            }
            if (user.path("banned").asBoolean()) {
                return Backend.Answer.bare(reply(BANNED, "Esta cuenta está bloqueada"));
            }
            user.put("loggedIn", true);
            ObjectNode reply = reply(OK, "Bienvenido, " + user.path("firstname").asText());
            reply.put("USERUUID", user.path("UserUUID").asText());
            reply.setAll((ObjectNode) data.get("login"));
            reply.put("ABOUTURL", backend.absolute("/web/sdk/about"));
            reply.put("FNAME", user.path("firstname").asText());
            // One region for each beacon UUID.
            ArrayNode regions = reply.putArray("BEACONUUIDS");
            Set<String> seen = new HashSet<>();
            for (JsonNode device : data.withArray("devices")) {
                String uuid = device.path("UUID").asText();
                if (device.path("type").asText().equals("BEACON") && seen.add(uuid)) {
                    regions.addObject().put("UUID", uuid).put("identifier", "colmapp-" + regions.size());
                }
            }
            return Backend.Answer.bare(reply);
        });
        backend.onSdk("mobilelogout.php", call -> {
            ObjectNode user = user(call);
            if (user == null) {
                return Backend.Answer.bare(reply(FAILED, "Usuario no válido"));
            }
            user.put("loggedIn", false);
            return Backend.Answer.bare(reply(OK, "Sesión cerrada"));
        });
        backend.onSdk("resendemail.php", call -> {
            String email = Backend.text(call.body, "email");
            return Backend.Answer.bare(find("users", "email", email) == null
                    ? reply(FAILED, "No hay una cuenta con ese correo")
                    : reply(OK, "Te enviamos de nuevo el correo de verificación a " + email));
        });
        backend.onSdk("getprofile.php", call -> {
            ObjectNode user = user(call);
            if (user == null) {
                return Backend.Answer.bare(reply(FAILED, "Usuario no válido"));
            }
            ObjectNode reply = reply(OK, "Tu perfil");
            for (String field : new String[]{"email", "mobile", "acceptOffers"}) {
                reply.put(field, user.path(field).asText());
            }
            return Backend.Answer.bare(reply);
        });
        backend.onSdk("saveprofile.php", call -> {
            ObjectNode user = user(call);
            if (user == null) {
                return Backend.Answer.bare(reply(FAILED, "Usuario no válido"));
            }
            ObjectNode owner = find("users", "email", Backend.text(call.body, "email"));
            if (owner != null && owner != user) {
                return Backend.Answer.bare(reply(FAILED, "Ya existe una cuenta con ese correo"));
            }
            // A field left empty keeps its value (e.g. the password when it isn't changed).
            for (String field : new String[]{"email", "password", "mobile", "acceptOffers", "maxInteractions"}) {
                String value = Backend.text(call.body, field);
                if (!value.isEmpty()) {
                    user.put(field, value);
                }
            }
            return Backend.Answer.bare(reply(OK, "Tu perfil se guardó").put("UserUUID", user.path("UserUUID").asText()));
        });
        backend.onSdk("categories.php", call -> Backend.Answer.bare(categories(call)));
        backend.onSdk("favourites.php", call -> Backend.Answer.bare(favourites(call)));
        backend.onSdk("iproxmap.php", call -> {
            String type = Backend.text(call.body, "devicetype");
            ObjectNode device = device(type, call.body);
            if (device == null) {
                // The SDK ignores the device for timeOut seconds after a 201.
                return Backend.Answer.bare(reply(FAILED, "No hay contenido para este dispositivo")
                        .put("timeOut", data.path("ignore_seconds").asInt()));
            }
            return Backend.Answer.bare(content(device));
        });
        backend.onSdk("contentviewed.php", call -> {
            ObjectNode device = device("BEACON", call.body);
            if (device == null) {
                return Backend.Answer.bare(audit(FAILED, "No hay contenido para este beacon"));
            }
            count(device.path("CAMPAIGNID").asText(), "viewed");
            return Backend.Answer.bare(audit(OK, "Contenido visto"));
        });
        backend.onSdk("audit.php", call -> {
            String campaignId = Backend.text(call.body, "campaignID");
            if (find("campaigns", "CAMPAIGNID", campaignId) == null) {
                return Backend.Answer.bare(audit(FAILED, "La campaña no existe"));
            }
            count(campaignId, "audited");
            return Backend.Answer.bare(audit(OK, "Visita registrada"));
        });
        backend.onSdk("fetchofflinecontent.php", call -> {
            ArrayNode list = Backend.JSON.createArrayNode();
            for (JsonNode device : data.withArray("devices")) {
                ObjectNode campaign = find("campaigns", "CAMPAIGNID", device.path("CAMPAIGNID").asText());
                boolean beacon = device.path("type").asText().equals("BEACON");
                ObjectNode item = list.addObject();
                // The SDK finds an entry by UUID in upper case: the beacon's, or a QR code's or NFC tag's data.
                item.put("UUID", (beacon ? device.path("UUID") : device.path("DEVICEID")).asText().toUpperCase());
                item.put("MAJOR", device.path("MAJOR").asInt());
                item.put("MINOR", device.path("MINOR").asInt());
                item.put("DEVICEID", device.path("DEVICEID").asText());
                item.put("CAMPAIGNID", campaign.path("CAMPAIGNID").asInt());
                item.put("CAMPAIGNTAG", campaign.path("CAMPAIGNTAG").asText());
                item.put("CAMPAIGNTITLE", campaign.path("CAMPAIGNTITLE").asText());
                item.put("IPROXIMITYID", device.path("IPROXIMITYID").asText());
                item.put("OFFLINECONTENT", campaign.path("text").asText());
                item.put("NOTIFICATIONTEXT", first(campaign, "ALERTENTRY"));
                item.put("DTSSTART", campaign.path("DTSSTART").asText());
                item.put("DTSEND", campaign.path("DTSEND").asText());
                // What iproxmap.php answers for this device, shown by the SDK when offline.
                item.set("payload", content(device));
            }
            ObjectNode reply = list.size() == 0 ? reply(FAILED, "No hay contenido") : reply(OK, "Contenido sin conexión");
            reply.set("contentList", list);
            return Backend.Answer.bare(reply);
        });
        backend.onSdk("syncofflinestats.php", call -> {
            // "stats" is the text of the SDK's stats file: [{dts, obviRixID, deviceType, deviceID, uuid, major,
            // minor, visitID, campaignID}], one record per content shown while offline.
            JsonNode stats;
            try {
                stats = Backend.JSON.readTree(Backend.text(call.body, "stats"));
            } catch (IOException e) {
                return Backend.Answer.bare(reply(400, "Estadísticas no válidas"));
            }
            int added = 0;
            for (JsonNode record : stats) {
                String campaignId = record.path("campaignID").asText();
                if (find("campaigns", "CAMPAIGNID", campaignId) != null) {
                    count(campaignId, "viewed");
                    added++;
                }
            }
            return Backend.Answer.bare(reply(OK, added + " registros sincronizados"));
        });

        backend.onWeb("GET", "sdk/about", call -> Backend.Answer.html(Backend.page("Contenido cerca de ti",
                "<p>Cuando pasas cerca de un colmado con beacon, o lees su código QR o su etiqueta NFC, te mostramos sus ofertas.</p>")));
        backend.onWeb("GET", "campaign/{id}", call -> {
            ObjectNode campaign = find("campaigns", "CAMPAIGNID", call.param("id"));
            if (campaign == null) {
                throw new Backend.Failure(404, "La campaña no existe");
            }
            return Backend.Answer.html(Backend.page(campaign.path("CAMPAIGNTITLE").asText(), "<p>" + campaign.path("text").asText() + "</p>"));
        });
    }

    /** "all": every category; "list": the user's; "save" adds categoryID [..] to the user's; "delete" removes one. */
    private ObjectNode categories(Backend.Call call) {
        String action = Backend.text(call.body, "action");
        ObjectNode user = user(call);
        if (user == null && !action.equals("all")) {
            return reply(FAILED, "Usuario no válido");
        }
        ArrayNode selected = user == null ? Backend.JSON.createArrayNode() : user.withArray("categories");
        String message = "Tus categorías";
        if (action.equals("save")) {
            for (JsonNode id : call.body.path("categoryID")) {
                if (find("categories", "CATEGORYID", id.asText()) == null) {
                    return reply(FAILED, "La categoría " + id.asText() + " no existe");
                }
            }
            for (JsonNode id : call.body.path("categoryID")) {
                if (indexOf(selected, null, id.asText()) < 0) {
                    selected.add(id.asText());
                }
            }
            message = "Tus categorías se guardaron";
        } else if (action.equals("delete")) {
            int at = indexOf(selected, null, Backend.text(call.body, "categoryID"));
            if (at < 0) {
                return reply(FAILED, "Esa categoría no está entre las tuyas");
            }
            selected.remove(at);
            message = "Categoría eliminada";
        } else if (action.equals("all")) {
            message = "Categorías";
        } else if (!action.equals("list")) {
            return reply(FAILED, "Acción no válida");
        }
        ObjectNode reply = reply(OK, message);
        ArrayNode list = reply.putArray("categoryList");
        for (JsonNode category : data.withArray("categories")) {
            boolean isSelected = indexOf(selected, null, category.path("CATEGORYID").asText()) >= 0;
            if (isSelected || action.equals("all")) {
                list.add(((ObjectNode) category.deepCopy()).put("ISSELECTED", isSelected ? 1 : 0));
            }
        }
        return reply;
    }

    /** "list", "add" (campaignID, uri) or "delete" (campaignID) the user's favourites; answers the list. */
    private ObjectNode favourites(Backend.Call call) {
        ObjectNode user = user(call);
        if (user == null) {
            return reply(FAILED, "Usuario no válido");
        }
        ArrayNode favourites = user.withArray("favourites");
        String action = Backend.text(call.body, "action");
        String campaignId = Backend.text(call.body, "campaignID");
        String message = "Tus favoritos";
        if (action.equals("add")) {
            if (find("campaigns", "CAMPAIGNID", campaignId) == null) {
                return reply(FAILED, "La campaña no existe");
            }
            if (indexOf(favourites, "CAMPAIGNID", campaignId) < 0) {
                favourites.addObject().put("CAMPAIGNID", campaignId).put("URI", Backend.text(call.body, "uri"));
            }
            message = "Agregado a tus favoritos";
        } else if (action.equals("delete")) {
            int at = indexOf(favourites, "CAMPAIGNID", campaignId);
            if (at < 0) {
                return reply(FAILED, "Esa campaña no está en tus favoritos");
            }
            favourites.remove(at);
            message = "Eliminado de tus favoritos";
        } else if (!action.equals("list")) {
            return reply(FAILED, "Acción no válida");
        }
        ObjectNode reply = reply(OK, message);
        ArrayNode list = reply.putArray("favouriteList");
        for (JsonNode favourite : favourites) {
            ObjectNode campaign = find("campaigns", "CAMPAIGNID", favourite.path("CAMPAIGNID").asText());
            ObjectNode item = list.addObject();
            for (String field : new String[]{"CAMPAIGNID", "THUMBNAIL", "CAMPAIGNTITLE", "CAMPAIGNTAG"}) {
                item.put(field, campaign.path(field).asText());
            }
            String uri = favourite.path("URI").asText();
            item.put("URI", uri(uri.isEmpty() ? first(campaign, "URI") : uri));
            item.put("EXPIRYDATE", campaign.path("DTSEND").asText());
        }
        return reply;
    }

    /** iproxmap.php's answer for a known device: its campaign as beaconInfo, PROXIMITY[i] for proximity i + 1. */
    private ObjectNode content(JsonNode device) {
        ObjectNode campaign = find("campaigns", "CAMPAIGNID", device.path("CAMPAIGNID").asText());
        ObjectNode reply = reply(OK, campaign.path("CAMPAIGNTITLE").asText());
        reply.put("timeOut", 0);
        ObjectNode info = reply.putObject("beaconInfo");
        info.setAll((ObjectNode) data.get("beacon_settings"));
        for (String field : new String[]{"CAMPAIGNID", "CAMPAIGNTAG", "CAMPAIGNTITLE", "AUDIT", "APPROACHONLY"}) {
            info.set(field, campaign.get(field));
        }
        info.put("IPROXIMITYID", device.path("IPROXIMITYID").asText());
        ArrayNode proximity = info.putArray("PROXIMITY");
        for (JsonNode level : campaign.path("PROXIMITY")) {
            proximity.add(((ObjectNode) level.deepCopy()).put("URI", uri(level.path("URI").asText())));
        }
        return reply;
    }

    /** The device of that type the request names: a beacon by uuid/major/minor, a QR code or NFC tag by devicedata. */
    private ObjectNode device(String type, JsonNode request) {
        for (JsonNode device : data.withArray("devices")) {
            boolean match = type.equals("BEACON")
                    ? device.path("UUID").asText().equalsIgnoreCase(Backend.text(request, "uuid"))
                    && device.path("MAJOR").asText().equals(Backend.text(request, "major"))
                    && device.path("MINOR").asText().equals(Backend.text(request, "minor"))
                    : device.path("DEVICEID").asText().equalsIgnoreCase(Backend.text(request, "devicedata"));
            if (match && device.path("type").asText().equals(type)) {
                return (ObjectNode) device;
            }
        }
        return null;
    }

    private void count(String campaignId, String what) {
        ObjectNode count = counts.with(campaignId);
        count.put(what, count.path(what).asInt() + 1);
    }

    private ObjectNode user(Backend.Call call) {
        return find("users", "UserUUID", Backend.text(call.body, "userUUID"));
    }

    /** The first element of a seeded list whose field has the value, ignoring case (e-mails, UUIDs); "" finds none. */
    private ObjectNode find(String list, String field, String value) {
        int at = value.isEmpty() ? -1 : indexOf(data.withArray(list), field, value);
        return at < 0 ? null : (ObjectNode) data.withArray(list).get(at);
    }

    /** Where an array holds the value, itself (field null) or in that field of its objects; -1 if nowhere. */
    private static int indexOf(ArrayNode array, String field, String value) {
        for (int i = 0; i < array.size(); i++) {
            if ((field == null ? array.get(i) : array.get(i).path(field)).asText().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The first non-empty value of a field among a campaign's proximity levels. */
    private static String first(JsonNode campaign, String field) {
        for (JsonNode level : campaign.path("PROXIMITY")) {
            if (!level.path(field).asText().isEmpty()) {
                return level.path(field).asText();
            }
        }
        return "";
    }

    /** A page of this server as a full address; the app's own links ("/catalog/...") stay as they are. */
    private String uri(String uri) {
        return uri.startsWith("/web/") ? backend.absolute(uri) : uri;
    }

    private static ObjectNode reply(int code, String message) {
        ObjectNode reply = Backend.JSON.createObjectNode();
        reply.put("responseCode", code);
        reply.put("responseMessage", message);
        return reply;
    }

    /** audit.php and contentviewed.php answer the code as text. */
    private static ObjectNode audit(int code, String message) {
        return reply(code, message).put("responseCode", String.valueOf(code));
    }
}
