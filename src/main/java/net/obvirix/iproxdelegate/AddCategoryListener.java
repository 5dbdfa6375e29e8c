/*
 * Callback that receives the raw JSON string after a category is added.
 */
package net.obvirix.iproxdelegate;

public interface AddCategoryListener {
	public void onAddCategoryListener(String jsonString);
	
}
