/*
 * Callback that receives a message and a content-fetched flag after an offline sync.
 */
package net.obvirix.iproxdelegate;

public interface OfflineSyncListener {
    public void onOfflineSyncListener(String responseMessage, boolean contentFetch);

}
