/*
 * Result holder that pairs a code and message with a list of categoryList entries.
 */
package net.obvirix.http.datamodel;

import java.util.ArrayList;

public class JsonResponseCategory {
	public int responseCode;
	public String responseMessage;
	public ArrayList<categoryList> categoryList;
}
