/*
 * Callback that receives the integer code and message when a login ends.
 */
package net.obvirix.iproxdelegate;

public interface LoginListener {
    public void onLoginComplete(int responseCode, String responseMessage);
}
