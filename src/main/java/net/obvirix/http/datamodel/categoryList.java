/*
 * Holds one category's id, name, subcategory, and an integer selection flag.
 */
package net.obvirix.http.datamodel;

public class categoryList {
	public String CATEGORYID;
	public String CATEGORY;
    public String SUBCATEGORY;
	public int ISSELECTED;
}
