/*
 * Callback that receives a single integer code when a sync ends.
 */
package net.obvirix.iproxdelegate;

public interface SyncListener {
    public void onSyncComplete(int responseCode);
}
