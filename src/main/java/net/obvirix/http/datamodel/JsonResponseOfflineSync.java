/*
 * Result holder that pairs a code and message with a list of contentList records.
 */
package net.obvirix.http.datamodel;

import java.util.ArrayList;

public class JsonResponseOfflineSync {
    public int responseCode;
    public String responseMessage;
    public ArrayList<contentList> contentList;
}
