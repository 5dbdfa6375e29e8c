/*
 * Callback that receives the raw JSON string after a category is deleted.
 */
package net.obvirix.iproxdelegate;

public interface DeleteCategoryListener {
	public void onDeleteCategoryListener(String jsonString);
}
