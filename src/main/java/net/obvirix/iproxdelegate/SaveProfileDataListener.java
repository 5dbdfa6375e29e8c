/*
 * Callback that receives the JSON string after profile data is saved.
 */
package net.obvirix.iproxdelegate;

public interface SaveProfileDataListener {
	public void onSaveProfileDataListener(String jsonString);  
}
