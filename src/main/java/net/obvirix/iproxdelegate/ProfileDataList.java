/*
 * Callback that receives the profile data as a JSON string.
 */
package net.obvirix.iproxdelegate;

public interface ProfileDataList {
	public void onProfileData(String jsonString);
}
