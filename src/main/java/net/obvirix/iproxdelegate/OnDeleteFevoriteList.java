/*
 * Callback that receives the JSON string after a favourite is deleted.
 */
package net.obvirix.iproxdelegate;

public interface OnDeleteFevoriteList {
	public void onDeleteFavoriteList(String jsonString);
	
}
