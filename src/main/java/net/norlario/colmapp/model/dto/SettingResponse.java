package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Settings;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResponse {

    /**
     * Null when the key is missing, which callers treat as a failed load.
     */
    @JsonProperty(value = "settings")
    private List<Settings> settings;

    /**
     * Sent back on the next general/settings request.
     */
    @JsonProperty(value = "hash")
    private String hash;

    public List<Settings> getSettings() {
        return settings;
    }

    public String getHash() {
        return hash;
    }
}
