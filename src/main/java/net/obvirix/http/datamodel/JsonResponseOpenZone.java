/*
 * Result holder that pairs a code and message with a list of zoneMembers entries.
 */
package net.obvirix.http.datamodel;

import java.util.ArrayList;

public class JsonResponseOpenZone {
    public int responseCode;
    public String responseMessage;
    public ArrayList<zoneMembers> zoneMembers;
}
