/*
 * Minimal result holder with an integer response code and a message.
 */
package net.obvirix.http.datamodel;

public class JsonResponse {
    public int responseCode;
    public String responseMessage;
}
