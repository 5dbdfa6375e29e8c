/*
 * Callback that receives the integer code and message when a logout ends.
 */
package net.obvirix.iproxdelegate;

public interface LogoutListener {
    public void onLogoutComplete(int responseCode, String responseMessage);
}
