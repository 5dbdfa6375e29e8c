/*
 * Serializable holder for one favourite campaign's id, thumbnail, title, tag, URI and expiry date,
 * all kept as strings.
 */
package net.obvirix.http.datamodel;

import java.io.Serializable;

public class FavouriteListData implements Serializable {
	public String CAMPAIGNID;
	public String THUMBNAIL;
	public String CAMPAIGNTITLE;
	public String CAMPAIGNTAG;
	public String URI;
	public String EXPIRYDATE;
}
