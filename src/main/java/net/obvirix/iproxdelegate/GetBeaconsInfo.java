/*
 * Callback that receives a list of beaconInfo objects, though its method is named getFevoriteList.
 */
package net.obvirix.iproxdelegate;

import java.util.ArrayList;

import net.obvirix.http.datamodel.beaconInfo;

public interface GetBeaconsInfo {
	public void getFevoriteList(ArrayList<beaconInfo> beaconsInfo);
}
