/*
 * Callback that receives the favourite list result as a JSON string.
 */
package net.obvirix.iproxdelegate;

public interface GetFevoriteList {
	public void FavoriteListResult(String jsonString);
}
