/*
 * Holds one history entry's user id, zone id, timestamp, and campaign details, all as strings.
 */
package net.obvirix.http.datamodel;

public class HistoryItem {
	public String uid;
	public String openzoneid;
	public String dateTime;
	public String campaignid;
	public String campaigntag;
	public String thumbnail;
	public String campaigntitle;
	public String uri;
}
