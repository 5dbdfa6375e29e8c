/*
 * Callback that receives the JSON string after an email verification request.
 */
package net.obvirix.iproxdelegate;

public interface SendEmailVerificationListener {
	public void onEmailVerificationListener(String jsonString);
}
