/*
 * Callback that receives the JSON string when a social login ends.
 */
package net.obvirix.iproxdelegate;

public interface SocialLoginListener {
	public void onSocialLoginComplete(String jsonString); 

}
