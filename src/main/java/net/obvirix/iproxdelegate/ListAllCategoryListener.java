/*
 * Callback that receives the JSON string for the list of all categories.
 */
package net.obvirix.iproxdelegate;

public interface ListAllCategoryListener {
	public void onListAllCategoryListener(String jsonString);
	
}
