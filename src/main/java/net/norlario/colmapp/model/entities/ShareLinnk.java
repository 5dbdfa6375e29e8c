/*
 * Carries a download link and an invitation code, with accessors for both. With no ignoreUnknown
 * setting, Jackson's default configuration rejects any JSON key other than these two.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareLinnk {
    @JsonProperty("download_link") private String downloadlink;
    @JsonProperty("get_customer_invitation_code") private String getinvitationcode;

    public String getDownloadlink() {
        return downloadlink;
    }

    public void setDownloadlink(String downloadlink) {
        this.downloadlink = downloadlink;
    }

    public String getGetinvitationcode() {
        return getinvitationcode;
    }

    public void setGetinvitationcode(String getinvitationcode) {
        this.getinvitationcode = getinvitationcode;
    }
}
