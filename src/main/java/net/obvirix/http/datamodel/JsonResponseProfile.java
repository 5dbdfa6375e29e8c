/*
 * Result holder with a code, a message, and profile email, mobile and offer-acceptance text.
 */
package net.obvirix.http.datamodel;

public class JsonResponseProfile {
    public int responseCode;
    public String responseMessage;
    public String email;
    public String mobile;
    public String acceptOffers;

}
