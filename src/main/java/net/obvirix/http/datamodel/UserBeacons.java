/*
 * Pairs one beacon UUID string with an identifier string.
 */
package net.obvirix.http.datamodel;

public class UserBeacons {
    public String UUID;
    public String identifier;
}
