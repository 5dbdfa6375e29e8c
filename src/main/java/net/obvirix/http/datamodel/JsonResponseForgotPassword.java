/*
 * Result holder with an integer code and a message for a password reset.
 */
package net.obvirix.http.datamodel;

public class JsonResponseForgotPassword {
    public int responseCode;
    public String responseMessage;
}
