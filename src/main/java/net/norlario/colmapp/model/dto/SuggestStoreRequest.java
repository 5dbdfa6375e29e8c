/*
 * Request body whose sector, colmado, telefono and email fields are sent under the same JSON keys.
 * NON_NULL leaves out any field that is still null, so only the values a caller sets are sent.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SuggestStoreRequest {

    @JsonProperty(value = "sector")
    private String sector;

    /**
     * A plain text value, not a Colmado object.
     */
    @JsonProperty(value = "colmado")
    private String colmado;

    @JsonProperty(value = "telefono")
    private String telefono;

    @JsonProperty(value = "email")
    private String email;


    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getColmado() {
        return colmado;
    }

    public void setColmado(String colmado) {
        this.colmado = colmado;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
