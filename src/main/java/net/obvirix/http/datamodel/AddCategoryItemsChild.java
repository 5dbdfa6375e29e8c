/*
 * Holds one child item's text and whether that child is selected.
 */
package net.obvirix.http.datamodel;

public class AddCategoryItemsChild {
	public String childText;
	public boolean isSelectedChild;
}
