/*
 * Callback that receives the JSON message read from an NFC tag.
 */
package net.obvirix.iproxdelegate;

public interface GetNFCInfomation {
    public void onNFCDataFound(String jsonMessage);

}
