/*
 * Callback that receives the decoded string from a QR code.
 */
package net.obvirix.iproxdelegate;

public interface OnQRListener {
	public void onQRCode(String qrString); 
}
