/*
 * Result holder for an audit record; unlike its siblings, responseCode here is a String.
 */
package net.obvirix.http.datamodel;

public class JsonResponseCreateAuditRecord {
    public String responseCode;
    public String responseMessage;
}
