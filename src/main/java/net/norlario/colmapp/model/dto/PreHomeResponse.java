package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.norlario.colmapp.model.entities.HomeMenu;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreHomeResponse {

    /**
     * The pre-home menu tiles, read from the key "categories".
     */
    private List<HomeMenu> categories;

    public List<HomeMenu> getCategories() {
        return categories;
    }
}
