/*
 * Result holder with a code, a message, and the new user's UUID string.
 */
package net.obvirix.http.datamodel;

public class JsonResponseSignUp {
    public int responseCode;
    public String responseMessage;
    public String UserUUID;
}
