/*
 * Generic web call callback with separate success and failure paths, each given a result object
 * and a code.
 */
package net.obvirix.listener;

public interface OnWebServiceListener {

    public void onComplete(Object result, int responseCode);

    public void onFailed(Object result, int responseCode);


}
