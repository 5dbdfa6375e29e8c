/*
 * Starts category requests for the signed-in user. Each method builds a new AppSession on the
 * given activity or context, reads its uid, and runs an async task with an operation word: "all",
 * "list", "save" or "delete". The session is kept in a field, but each call replaces it, so
 * nothing carries over between calls.
 */
package net.obvirix;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import net.obvirix.async.AllCategoryAsync;
import net.obvirix.async.CategoryAddAsync;
import net.obvirix.async.CategoryAsync;
import net.obvirix.async.DeleteCategoryAsync;
import net.obvirix.commonutils.AppSession;

public class ObvirixCategory {
	
	AppSession appSession;
	
	public void obviRix_listAllCategories(Activity activity)
	{
		appSession = new AppSession(activity);
		new AllCategoryAsync(appSession.getUid(), "all",activity).execute("");
	}
	
	public void obviRix_listUserCategories(Activity activity )
	{
		appSession = new AppSession(activity);
		new CategoryAsync(appSession.getUid(), "list",activity).execute("");
	}
	
	public void obviRix_addUserCategories(Activity activity, ArrayList<String> categoryList)
	{
		appSession = new AppSession(activity);
		new CategoryAddAsync(appSession.getUid(), "save",activity, categoryList).execute("");
	}
	
	public void obviRix_deleteUserCategory(String categId, Context context)
	{
		appSession = new AppSession(context);
		// The category id goes between the operation word and the context, unlike the other tasks
		// here, where the context comes before any extra data.
		new DeleteCategoryAsync(appSession.getUid(), "delete", categId, context).execute("");
	}

}
