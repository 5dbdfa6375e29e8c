/*
 * Result holder that pairs a code and message with a list of favouriteList entries.
 */
package net.obvirix.http.datamodel;

import java.util.ArrayList;

public class JsonResponseFevoriteList {
	
	public int responseCode;
	public String responseMessage;
	public ArrayList<favouriteList> favouriteList;
}
