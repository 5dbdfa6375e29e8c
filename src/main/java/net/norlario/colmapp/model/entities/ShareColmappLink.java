/*
 * Binds a download link and a customer invitation code from JSON into annotated private fields,
 * skipping unknown keys.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareColmappLink {
    @JsonProperty("download_link")
    private String downloadLink;
    @JsonProperty("get_customer_invitation_code")
    private  String customerInvitationCode;
}
