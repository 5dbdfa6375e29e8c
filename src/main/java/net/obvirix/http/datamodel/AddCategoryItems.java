/*
 * Holds one selectable item: its display text and whether it is selected.
 */
package net.obvirix.http.datamodel;

public class AddCategoryItems {
	public String childText;
	public boolean isSelected;
}
