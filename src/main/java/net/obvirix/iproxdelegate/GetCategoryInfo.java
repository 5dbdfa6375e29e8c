/*
 * Callback that receives the list of categoryList entries.
 */
package net.obvirix.iproxdelegate;

import java.util.ArrayList;

import net.obvirix.http.datamodel.categoryList;

public interface GetCategoryInfo {
	public void getCategoryList(ArrayList<categoryList> categoryList);
}
