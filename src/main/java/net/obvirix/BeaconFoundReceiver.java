/*
 * Receives broadcasts but ignores them: onReceive has an empty body.
 */
package net.obvirix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeaconFoundReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}

}
