package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of general/settings: {"code": "<setting code>", "content": {...}}. Also stored and read
 * back with Gson, which uses the same field names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings {

    @JsonProperty("code")
    private String code;

    @JsonProperty("content")
    private Content content;

    public String getCode() {
        return code;
    }

    public Content getContent() {
        return content;
    }

    /**
     * The setting codes the app reads. value is the code string the server sends.
     */
    public enum Code {
        COLMAPP_SETTINGS("colmapp_settings"),
        TERMS_AND_CONDITIONS("terms_and_conditions"),
        PRIVACY_POLICY("privacy_policy"),
        SHARE_COLMAPP_LINK("share_colmapp_link"),
        DEFAULT_PAYMENT_METHOD_OPTIONS("default_payment_method_options");

        private final String value;

        Code(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Maps a server code to its constant, or null for a code the app does not know.
         */
        public static Code getSettingsCodeFromString(String value) {
            for (Code code : values()) {
                if (code.value.equals(value)) {
                    return code;
                }
            }
            return null;
        }
    }
}
