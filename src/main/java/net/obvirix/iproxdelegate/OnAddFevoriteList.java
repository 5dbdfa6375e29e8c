/*
 * Callback that receives the JSON string after a favourite is added.
 */
package net.obvirix.iproxdelegate;

public interface OnAddFevoriteList {
	public void onAddFavoriteList(String jsonString);
	
}
