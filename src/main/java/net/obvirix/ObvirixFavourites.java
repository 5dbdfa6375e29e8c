/*
 * Starts favourite requests for the signed-in user. Each runs FevoriteAsync with the uid from a
 * new AppSession and an operation word: "list", "add" or "delete".
 */
package net.obvirix;

import android.app.Activity;

import net.obvirix.async.FevoriteAsync;
import net.obvirix.commonutils.AppSession;

public class ObvirixFavourites {
	
	AppSession appSession;

	public void obviRix_listUserFavourites(Activity activity, String limit, String page)
	{
		appSession = new AppSession(activity);
		new FevoriteAsync(activity, appSession.getUid(), "list", limit, page).execute("");
	}
	
	public void obviRix_addToFavourite(Activity activity, String itemDisplayUid, String itemType)
	{
		appSession = new AppSession(activity);
		// The last two arguments are the item uid and type here. They fill the slots that list and
		// delete use for limit and page.
		new FevoriteAsync(activity, appSession.getUid(), "add", itemDisplayUid, itemType).execute("");
	}
	
	public void obviRix_deleteFavourite(Activity activity, String limit, String page)
	{
		appSession = new AppSession(activity);
		new FevoriteAsync(activity, appSession.getUid(), "delete", limit, page).execute("");
	}
}
