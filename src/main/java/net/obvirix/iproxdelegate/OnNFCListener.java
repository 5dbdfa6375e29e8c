/*
 * Callback that receives the result string from an NFC read.
 */
package net.obvirix.iproxdelegate;

public interface OnNFCListener {
    public void onNFC(String nfcResult);
}
