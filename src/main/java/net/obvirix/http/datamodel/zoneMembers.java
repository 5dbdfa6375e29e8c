/*
 * Holds one zone member's campaign tag, title, URI, thumbnail and expiry date.
 */
package net.obvirix.http.datamodel;

public class zoneMembers {
	public String CAMPAIGNTAG;
	public String CAMPAIGNTITLE;
	public String URI;
	public String THUMBNAIL;
	public String EXPIRYDATE;
}
