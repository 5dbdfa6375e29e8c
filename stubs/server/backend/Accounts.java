// Stands in for the app's backend server: see Backend. Accounts: sign-in, registration, phone check,
// addresses, profile, password reset, invitations and the notification inbox.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

final class Accounts {

    /** Promotions a new customer may buy, per customer and per device. */
    private static final int NEW_CUSTOMER_OFFERS = 3;
    /** How long an SMS code and a reset link last, in seconds. */
    private static final long SMS_CODE_SECONDS = 600;
    private static final long RESET_SECONDS = 3600;
    /** The address fields a customer sets; the rest of a record is the server's. */
    private static final String[] ADDRESS_FIELDS = {"address_label", "city", "region", "street", "street0",
            "numero_casa", "residencial", "edificio", "apartamento", "referencia", "latitude", "longitude"};

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();

    Accounts(Backend backend) {
        this.backend = backend;
        backend.on("POST", "login/guest", this::guestLogin);
        backend.on("POST", "login", this::login);
        backend.on("POST", "login/social", this::socialLogin);
        backend.on("POST", "register", call -> register(call, false));
        backend.on("POST", "register/social", call -> register(call, true));
        backend.on("GET", "validate/email/{email}", this::validateEmail);
        backend.on("GET", "areacodes", call -> backend.data.get("area_codes").deepCopy());
        backend.on("POST", "phone/send-code-sms", this::sendSmsCode);
        backend.on("POST", "phone/code", this::checkSmsCode);
        backend.on("GET", "address/list", this::addresses);
        backend.on("POST", "address/create", this::createAddress);
        backend.on("PUT", "address/update", this::updateAddress);
        backend.on("DELETE", "address/remove/{entityId}", this::removeAddress);
        backend.on("PUT", "customer/update", this::updateCustomer);
        backend.on("POST", "customer/change-password", this::changePassword);
        backend.on("PUT", "customer/update/default-payment-method", this::changePaymentMethod);
        backend.on("POST", "customer/request-store-notification", this::requestStoreNotification);
        backend.on("GET", "customer/reset-password/{phone}", this::requestPasswordReset);
        backend.on("POST", "customer/reset-password", this::resetPassword);
        backend.on("POST", "customer/refer-friends", this::referFriends);
        backend.on("GET", "notification/list", this::notifications);
        backend.on("DELETE", "notification/list/remove", this::removeNotifications);
    }

    // ---- sign-in and registration

    /** The app's own guest credentials, from guest_logins, give a token with no customer behind it. */
    private Object guestLogin(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode login = backend.find("guest_logins", "username", Backend.text(request, "username"));
        boolean valid = login != null && login.path("password").asText().equals(Backend.text(request, "password"));
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("valid_guest_credentials", valid);
        if (!valid) {
            throw new Backend.Failure(401, "Credenciales de invitado no válidas", data);
        }
        data.put("token", backend.guestToken());
        return data;
    }

    /** Username is the e-mail or the phone number; a stored phone out of the area-code format answers 413. */
    private Object login(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode customer = customerByUsername(Backend.text(request, "username"));
        String password = Backend.text(request, "password");
        if (customer == null || password.isEmpty() || !password.equals(customer.path("password").asText())) {
            ObjectNode data = Backend.JSON.createObjectNode();
            data.put("valid_credentials", false);
            data.put("registered", customer != null);
            throw new Backend.Failure(401, "Usuario o contraseña incorrectos", data);
        }
        keepNotificationKey(customer, request);
        return signedIn(customer);
    }

    /** The network's user id read from the provider's token, kept as social.<network> at registration, identifies the customer. */
    private Object socialLogin(Backend.Call call) {
        JsonNode request = call.request();
        String network = Backend.text(request, "social_network");
        String userId = socialUserId(Backend.text(request, "token"));
        if (!isSocialNetwork(network) || userId.isEmpty()) {
            throw new Backend.Failure(420, "La sesión de la red social no es válida");
        }
        for (JsonNode customer : backend.list("customers")) {
            if (customer.path("social").path(network).asText().equals(userId)) {
                keepNotificationKey((ObjectNode) customer, request);
                return signedIn((ObjectNode) customer);
            }
        }
        throw new Backend.Failure(404, "No encontramos una cuenta asociada a tu " + networkName(network)
                + ". ¿Deseas registrarte?");
    }

    /** The device's push token that the app signs in with: the customer's pushes go to it. */
    private static void keepNotificationKey(ObjectNode customer, JsonNode request) {
        String key = Backend.text(request, "notification_key");
        if (!key.isEmpty()) {
            customer.put("notification_key", key);
        }
    }

    private Object signedIn(ObjectNode customer) {
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("valid_credentials", true);
        data.put("user_active", true);
        data.put("registered", true);
        data.put("token", backend.customerToken(customer));
        boolean validPhone = validPhone(customer.path("phonenumber").asText());
        data.put("is_valid_phonenumber", validPhone);
        if (!validPhone) {
            throw new Backend.Failure(413, "Debes validar tu número de teléfono", data);
        }
        return data;
    }

    private Object register(Backend.Call call, boolean social) {
        JsonNode request = call.request();
        String email = Backend.text(request, "email").trim();
        String phone = Backend.text(request, "phoneNumber", "phone_number");
        String network = Backend.text(request, "socialNetwork", "social_network");
        String socialUserId = socialUserId(Backend.text(request, "token"));
        if (email.isEmpty()) {
            throw new Backend.Failure(400, "El correo electrónico es requerido");
        }
        if (customerByEmail(email) != null) {
            throw new Backend.Failure(400, "Este correo electrónico ya está registrado");
        }
        if (!validPhone(phone)) {
            throw new Backend.Failure(400, "El número de teléfono no es válido");
        }
        if (backend.find("customers", "phonenumber", phone) != null) {
            throw new Backend.Failure(400, "Este número de teléfono ya está asociado a otra cuenta");
        }
        if (social && (!isSocialNetwork(network) || socialUserId.isEmpty())) {
            throw new Backend.Failure(400, "La sesión de la red social no es válida");
        }
        ObjectNode customer = backend.list("customers").addObject();
        customer.put("entity_id", String.valueOf(backend.nextId()));
        customer.put("email", email);
        customer.put("password", social ? "" : Backend.text(request, "password"));
        customer.put("firstname", Backend.text(request, "firstName", "firstname"));
        customer.put("lastname", Backend.text(request, "lastName", "lastname"));
        customer.put("phonenumber", phone);
        customer.put("cedula", "");
        customer.put("dob", "");
        customer.put("availability_stores", "1");
        customer.put("news_bulletin", "1");
        customer.put("identification_type", "cedula");
        int gender = request.path("gender").path(0).asInt(-1);
        customer.put("gender", gender == 0 ? "Male" : gender == 1 ? "Female" : ""); // as the account screen reads it
        customer.put("customer_points", "0");
        customer.put("points", "0");
        customer.put("available_offers_per_imei", NEW_CUSTOMER_OFFERS);
        customer.put("available_offers_per_customer", NEW_CUSTOMER_OFFERS);
        customer.put("default_payment_method", paymentMethods().get(0));
        customer.put("has_promotions_locked", false);
        customer.put("is_adult", request.path("isAdult").asBoolean(true));
        customer.put("has_verified_phone", phoneVerified(phone));
        customer.putArray("blocked_payment_methods");
        customer.put("walkthrough_saw", "0");
        ObjectNode identities = customer.putObject("social");
        if (social) {
            identities.put(network, socialUserId);
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("valid_credentials", true);
        data.put("user_active", true);
        data.put("registered", true);
        data.put("token", backend.customerToken(customer));
        data.put("is_valid_phonenumber", true);
        return Backend.Answer.message("Tu cuenta fue creada", data);
    }

    private Object validateEmail(Backend.Call call) {
        if (customerByEmail(call.param("email").trim()) != null) {
            throw new Backend.Failure(400, "Este correo electrónico ya está registrado");
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("valid", true);
        return data;
    }

    // ---- phone check by SMS code

    private Object sendSmsCode(Backend.Call call) {
        JsonNode request = call.request();
        String phone = Backend.text(request, "phone");
        if (!validPhone(phone)) {
            throw new Backend.Failure(400, "El número de teléfono no es válido");
        }
        ObjectNode sms = backend.find("sms_codes", "phone", phone);
        if (sms == null) {
            sms = backend.list("sms_codes").addObject();
            sms.put("phone", phone);
        }
        int code = 100000 + random.nextInt(900000);
        long expires = now() + SMS_CODE_SECONDS;
        sms.put("code", code);
        sms.put("expires", expires);
        sms.put("verified", false);
        // The code is only printed to standard output here, though the answer tells the app it was
        // sent by SMS; the real server texts it to the phone.
        System.out.println("SMS to " + phone + ": " + code);
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("code_sent", true);
        data.put("device_id", Backend.text(request, "device_id"));
        data.put("phone", phone);
        data.put("verified", false);
        data.put("has_account", phoneOwner(phone, call) != null);
        data.put("code_expires", Backend.timestamp(expires * 1000));
        return Backend.Answer.message("Te enviamos un código por SMS", data);
    }

    private Object checkSmsCode(Backend.Call call) {
        JsonNode request = call.request();
        String phone = Backend.text(request, "phone");
        ObjectNode sms = backend.find("sms_codes", "phone", phone);
        ObjectNode caller = caller(call);
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("has_account", phoneOwner(phone, call) != null);
        if (sms == null || sms.path("expires").asLong() < now()
                || !sms.path("code").asText().equals(Backend.text(request, "code"))) {
            data.put("verified", false);
            throw new Backend.Failure(400, "El código de confirmación no es correcto", data);
        }
        sms.put("verified", true);
        if (caller != null && phone.equals(caller.path("phonenumber").asText())) {
            caller.put("has_verified_phone", true);
        }
        data.put("verified", true);
        return Backend.Answer.message("Número de teléfono confirmado", data);
    }

    // ---- addresses

    private Object addresses(Backend.Call call) {
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode address : backend.addresses(call.customer())) {
            ObjectNode copy = Backend.view(address);
            copy.put("Referencia", address.path("referencia").asText());
            list.add(copy);
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.set("addresses", list);
        return data;
    }

    /** A new address is the customer's primary shipping address, so it becomes the default. */
    private Object createAddress(Backend.Call call) {
        ObjectNode customer = call.customer();
        JsonNode request = call.request();
        boolean isDefault = flag(request.path("default")) || flag(request.path("primary_shipping"))
                || backend.defaultAddress(customer) == null;
        ObjectNode address = backend.list("addresses").addObject();
        address.put("entity_id", String.valueOf(backend.nextId()));
        address.put("customer_id", customer.path("entity_id").asText());
        copyAddressFields(request, address);
        address.put("default", false);
        if (isDefault) {
            makeDefault(address);
        }
        return Backend.Answer.message("Dirección agregada", Backend.view(address));
    }

    private Object updateAddress(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode address = ownAddress(call, Backend.text(request, "entity_id"));
        copyAddressFields(request, address);
        if (request.hasNonNull("default")) {
            if (flag(request.get("default"))) {
                makeDefault(address);
            } else {
                address.put("default", false);
            }
        }
        return Backend.Answer.message("Dirección actualizada", Backend.view(address));
    }

    private Object removeAddress(Backend.Call call) {
        ObjectNode address = ownAddress(call, call.param("entityId"));
        backend.list("addresses").remove(indexOf(backend.list("addresses"), address));
        return Backend.Answer.message("Dirección eliminada", Backend.JSON.createObjectNode());
    }

    private ObjectNode ownAddress(Backend.Call call, String entityId) {
        String customerId = call.customer().path("entity_id").asText();
        ObjectNode address = backend.find("addresses", "entity_id", entityId);
        if (address == null || !address.path("customer_id").asText().equals(customerId)) {
            throw new Backend.Failure(404, "La dirección no existe");
        }
        return address;
    }

    private static void copyAddressFields(JsonNode request, ObjectNode address) {
        for (String field : ADDRESS_FIELDS) {
            if (request.hasNonNull(field)) {
                address.put(field, request.get(field).asText());
            }
        }
    }

    /** One default address per customer. */
    private void makeDefault(ObjectNode address) {
        String customerId = address.path("customer_id").asText();
        for (JsonNode other : backend.list("addresses")) {
            if (other.path("customer_id").asText().equals(customerId)) {
                ((ObjectNode) other).put("default", other == address);
            }
        }
    }

    // ---- profile

    private Object updateCustomer(Backend.Call call) {
        ObjectNode customer = call.customer();
        JsonNode request = call.request();
        if (request.hasNonNull("firstName")) {
            customer.put("firstname", request.get("firstName").asText());
        }
        if (request.hasNonNull("lastName")) {
            customer.put("lastname", request.get("lastName").asText());
        }
        if (request.hasNonNull("identificationNumber")) {
            customer.put("cedula", request.get("identificationNumber").asText());
        }
        if (request.hasNonNull("isAdult")) {
            customer.put("is_adult", request.get("isAdult").asBoolean());
        }
        String phone = Backend.text(request, "phoneNumber");
        if (!phone.isEmpty() && !phone.equals(customer.path("phonenumber").asText())) {
            if (phoneOwner(phone, call) != null) {
                throw new Backend.Failure(400, "Este número de teléfono ya está asociado a otra cuenta");
            }
            customer.put("phonenumber", phone);
            customer.put("has_verified_phone", phoneVerified(phone));
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.set("customer", customerView(customer));
        return Backend.Answer.message("Tu perfil fue actualizado", data);
    }

    /** A wrong current password answers 401: the app keeps this path out of its token refresh. */
    private Object changePassword(Backend.Call call) {
        ObjectNode customer = call.customer();
        JsonNode request = call.request();
        String newPassword = Backend.text(request, "newPassword");
        if (!customer.path("password").asText().equals(Backend.text(request, "currentPassword"))) {
            throw new Backend.Failure(401, "La contraseña actual no es correcta");
        }
        if (newPassword.isEmpty() || !newPassword.equals(Backend.text(request, "newPasswordValidator"))) {
            throw new Backend.Failure(400, "Las contraseñas no coinciden");
        }
        customer.put("password", newPassword);
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("reset", true);
        return Backend.Answer.message("Tu contraseña fue actualizada", data);
    }

    /** Takes one of the settings' default payment methods; the customer's next token carries it. */
    private Object changePaymentMethod(Backend.Call call) {
        ObjectNode customer = call.customer();
        int method = call.request().path("payment_method_id").asInt();
        if (!paymentMethods().contains(method)) {
            throw new Backend.Failure(400, "El método de pago no es válido");
        }
        customer.put("default_payment_method", method);
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("updated", true);
        data.set("customer", customerView(customer));
        return Backend.Answer.message("Tu método de pago fue actualizado", data);
    }

    private Object requestStoreNotification(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode entry = backend.list("store_notification_requests").addObject();
        entry.put("email", Backend.text(request, "email"));
        entry.put("latitude", Backend.text(request, "latitud"));
        entry.put("longitude", Backend.text(request, "longitud"));
        entry.put("date", Backend.timestamp());
        return Backend.Answer.message("Te avisaremos cuando tengamos cobertura en tu zona",
                Backend.JSON.createArrayNode());
    }

    // ---- password reset: the link goes to stdout instead of a mail

    private Object requestPasswordReset(Backend.Call call) {
        ObjectNode customer = customerByUsername(call.param("phone").trim());
        if (customer == null) {
            throw new Backend.Failure(404, "No existe una cuenta con ese correo electrónico");
        }
        String customerId = customer.path("entity_id").asText();
        ObjectNode reset = backend.find("reset_tokens", "customer_id", customerId);
        if (reset == null) {
            reset = backend.list("reset_tokens").addObject();
            reset.put("customer_id", customerId);
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        reset.put("token", token);
        reset.put("expires", now() + RESET_SECONDS);
        // The app's reset screen drops the token's last character, as the mailed link ends with one more.
        System.out.println("Reset link for " + customer.path("email").asText() + ": colmapp://reset?id="
                + customerId + "&token=" + token + "/");
        return Backend.Answer.message("Te enviamos un correo con el enlace para cambiar tu contraseña",
                Backend.JSON.createObjectNode());
    }

    private Object resetPassword(Backend.Call call) {
        JsonNode request = call.request();
        ObjectNode reset = backend.find("reset_tokens", "customer_id", Backend.text(request, "id"));
        ObjectNode customer = backend.customerById(Backend.text(request, "id"));
        if (reset == null || customer == null || reset.path("expires").asLong() < now()
                || !reset.path("token").asText().equals(Backend.text(request, "token"))) {
            throw new Backend.Failure(412, "El enlace para cambiar la contraseña no es válido o ya venció");
        }
        customer.put("password", Backend.text(request, "password"));
        backend.list("reset_tokens").remove(indexOf(backend.list("reset_tokens"), reset));
        return Backend.Answer.message("Tu contraseña fue actualizada", Backend.JSON.createObjectNode());
    }

    // ---- invitations

    private Object referFriends(Backend.Call call) {
        ObjectNode customer = call.customer();
        String link = "";
        for (JsonNode setting : backend.list("settings")) {
            if (setting.path("code").asText().equals("share_colmapp_link")) {
                link = setting.path("content").path("download_link").asText();
            }
        }
        int sent = 0;
        for (JsonNode friend : call.request().path("friends")) {
            String phone = friend.path("phone").asText();
            if (phone.isEmpty()) {
                continue;
            }
            ObjectNode invitation = backend.list("invitations").addObject();
            invitation.put("customer_id", customer.path("entity_id").asText());
            invitation.put("phone", phone);
            invitation.put("date", Backend.timestamp());
            // The invitation is only printed to standard output here, not texted to the friend;
            // the answer still reports it as sent.
            System.out.println("SMS to " + phone + ": " + customer.path("firstname").asText()
                    + " te invita a hacer tus pedidos con la app: " + link);
            sent++;
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("refered", sent > 0);
        return Backend.Answer.message(sent > 0 ? "Tus invitaciones fueron enviadas"
                : "No hay números de teléfono para invitar", data);
    }

    // ---- notifications

    private Object notifications(Backend.Call call) {
        String customerId = call.customer().path("entity_id").asText();
        List<ObjectNode> own = new ArrayList<>();
        for (JsonNode notification : backend.list("notifications")) {
            if (notification.path("customer_id").asText().equals(customerId)) {
                ObjectNode copy = Backend.view(notification);
                copy.remove("customer_id");
                own.add(copy);
            }
        }
        // Oldest first: the app groups an order's notifications in the order they come and shows the last one.
        own.sort(Comparator.comparing((ObjectNode n) -> n.path("date").asText())
                .thenComparing(n -> n.path("id").asText().length())
                .thenComparing(n -> n.path("id").asText()));
        ObjectNode data = Backend.JSON.createObjectNode();
        data.putArray("notifications").addAll(own);
        return data;
    }

    private Object removeNotifications(Backend.Call call) {
        String customerId = call.customer().path("entity_id").asText();
        Set<String> ids = new HashSet<>();
        for (JsonNode id : call.request().path("notifications")) {
            ids.add(id.asText());
        }
        int removed = 0;
        for (Iterator<JsonNode> it = backend.list("notifications").elements(); it.hasNext(); ) {
            JsonNode notification = it.next();
            if (notification.path("customer_id").asText().equals(customerId)
                    && ids.contains(notification.path("id").asText())) {
                it.remove();
                removed++;
            }
        }
        ObjectNode data = Backend.JSON.createObjectNode();
        data.put("removed", removed > 0);
        return Backend.Answer.message(removed > 0 ? "Notificaciones eliminadas" : "No hay notificaciones para eliminar",
                data);
    }

    // ---- helpers

    private ObjectNode customerByEmail(String email) {
        for (JsonNode customer : backend.list("customers")) {
            if (customer.path("email").asText().equalsIgnoreCase(email)) {
                return (ObjectNode) customer;
            }
        }
        return null;
    }

    private ObjectNode customerByUsername(String username) {
        if (username.isEmpty()) {
            return null;
        }
        ObjectNode customer = customerByEmail(username);
        return customer != null ? customer : backend.find("customers", "phonenumber", username);
    }

    /** The customer other than the caller whose phone this is, or null. */
    private ObjectNode phoneOwner(String phone, Backend.Call call) {
        ObjectNode owner = backend.find("customers", "phonenumber", phone);
        return owner != null && owner != caller(call) ? owner : null;
    }

    /** The signed-in customer, or null for a guest or a call without a token. */
    private static ObjectNode caller(Backend.Call call) {
        try {
            return call.customer();
        } catch (Backend.Failure e) {
            return null;
        }
    }

    /** Ten digits whose area code matches the area_codes format, as the app checks it. */
    private boolean validPhone(String phone) {
        String format = backend.data.path("area_codes").path("format").asText().replace("\"", "");
        return phone.matches("\\d{10}") && Pattern.compile(format).matcher(phone.substring(0, 3)).find();
    }

    private boolean phoneVerified(String phone) {
        ObjectNode sms = backend.find("sms_codes", "phone", phone);
        return sms != null && sms.path("verified").asBoolean();
    }

    /** The payment-method ids the settings offer as default, first one first. */
    private List<Integer> paymentMethods() {
        List<Integer> ids = new ArrayList<>();
        for (JsonNode setting : backend.list("settings")) {
            for (JsonNode method : setting.path("content").path("default_payment_methods")) {
                ids.add(method.path("id").asInt());
            }
        }
        return ids;
    }

    /** A customer's record under the names the app's Customer reads. */
    private static ObjectNode customerView(ObjectNode customer) {
        ObjectNode view = Backend.view(customer);
        view.put("adult", customer.path("is_adult").asBoolean(true));
        view.set("hasVerifiedPhone", customer.get("has_verified_phone"));
        view.put("defaultPaymentMethod", customer.path("default_payment_method").asInt());
        return view;
    }

    /**
     * The network's user id that a provider's token names, "" if it names none. Both tokens the app sends are JWTs whose
     * "sub" is that id (Google's id token; the Facebook stand-in's access token); no provider keys are here to check
     * their signatures.
     */
    private static String socialUserId(String token) {
        String[] parts = token.split("\\.");
        try {
            return parts.length < 2 ? "" : Backend.JSON.readTree(Base64.getUrlDecoder().decode(parts[1])).path("sub").asText();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isSocialNetwork(String network) {
        return network.equals("google") || network.equals("facebook");
    }

    private static String networkName(String network) {
        return network.equals("google") ? "cuenta de Google" : "cuenta de Facebook";
    }

    /** 1/0, "1"/"0" or true/false. */
    private static boolean flag(JsonNode value) {
        return value.asBoolean() || value.asText().equals("1");
    }

    private static int indexOf(ArrayNode list, JsonNode item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

}
