/*
 * Callback that receives the integer code and message when a sign-up ends.
 */
package net.obvirix.iproxdelegate;

public interface SignUpListener {
    public void onSignUpComplete(int responseCode, String responseMessage);
}
