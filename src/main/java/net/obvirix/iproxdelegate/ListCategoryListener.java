/*
 * Callback that receives the JSON string for the category list.
 */
package net.obvirix.iproxdelegate;

public interface ListCategoryListener {
	public void onListCategoryListener(String jsonString);
	
}
