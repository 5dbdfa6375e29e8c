package net.obvirix;

import android.content.Context;
import android.util.Log;

import net.obvirix.async.LogOutAsync;
import net.obvirix.async.LoginAsync;
import net.obvirix.async.OfflineContentSync;
import net.obvirix.async.SignUpAsync;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.CommonMethods;
import net.obvirix.commonutils.CommonUtils;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.datamodel.Validate;
import net.obvirix.iproxdelegate.LoginListener;
import net.obvirix.iproxdelegate.LogoutListener;
import net.obvirix.iproxdelegate.OfflineSyncListener;
import net.obvirix.iproxdelegate.SignUpListener;
import net.obvirix.iproxdelegate.SyncListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and sync entry point. obviRix_init must run first, because the other methods read the
 * context it stores.
 */
public class ObvirixAccount implements OfflineSyncListener{
	private Context context;
	private ObvirixData obviRixData;
	private boolean OfflineMode;// offline content and stats sync enabled
	private AppSession appSession;
	private JSONObject syncData;
	private String SyncFile;
	
	public void obviRix_init(Context c, String k) // binds core to the context and sets the user key
	{
		context=c;
		OfflineMode=false;
		// The key goes into a static field, so a later init on any instance replaces it for every
		// instance.
		Constant.CONSTANT_KEY = k;
		obviRixData = new ObvirixData();
		obviRixData.setiProximityAccount(this);
		Log.d("SYNC", "init Context = "+context.toString());
	}
	
	public Context obviRix_getContext()
	{
		return context;
	}
	
	public ObvirixData obviRix_getiProximityData()
	{
		return obviRixData;
	}
	
	public void obviRix_setDeviceFilter(JSONObject filterJson) 
	{
		Constant.FILTER = filterJson;
	}
	
	public JSONObject obviRix_getDeviceFilter() 
	{
		return Constant.FILTER;
	}
	
	// LOGIN OPERATION
	public Validate obviRix_accountLogin(LoginListener listener,String emailId, String password, boolean OfflineMode) 
	{

		// Dereferences the stored context, so calling this before obviRix_init throws.
		initAppId(context);
		
		// The flag is kept even when login fails, and later gates sync operations 1 and 2.
		this.OfflineMode=OfflineMode; 
		
		Validate validate = new Validate();
		
		if (CommonUtils.isOnline(context)) 
		{
			LoginAsync loginAsync = new LoginAsync(emailId, password,CommonMethods.getCurrentTimestamp(), context, listener );
			loginAsync.execute();
			validate.isStart=true;
			validate.message="Check delegate";
		}
		else
		{
			validate.isStart=false;
			validate.message="Network connection error";
			
			appSession = new AppSession(context);

			// The fallback applies only when offline mode was requested and a previous login
			// response is stored.
			if(OfflineMode && appSession.getLoginResponse()!=null)
			{
				validate.isStart=true;
				validate.message="Offline mode";
				Log.d("SYNC", "Using last successful login:"+appSession.getLoginResponse());
				// use last successful login offline
				new LoginAsync(emailId, password,CommonMethods.getCurrentTimestamp(), context, listener , appSession.getLoginResponse());
				
			}
			else
			{
				// Runs synchronously, before the Validate is returned to the caller.
				listener.onLoginComplete(0,null);
			}
		}
		return validate;
	}

	// LOGOUT OPERATION
	public Validate obviRix_logout(LogoutListener listener) 
	{		
		initAppId(context);
		
		Validate validate = new Validate();
		appSession = new AppSession(context);
		if (CommonUtils.isOnline(context)) 
		{
			new LogOutAsync(appSession.getUid(), context, listener).execute("");
			validate.isStart=true;
			validate.message="Check delegate";
		}
		else
		{
			validate.isStart=false;
			validate.message="Network connection error";
		}

		return validate;
	}

	// CREATE OPERATION
	public Validate obviRix_createMobileUser(Context c,String email, String username,String password, String firstName, String lastName, String phone,SignUpListener listener) 
	{
		initAppId(c);
		Validate validate = new Validate();

		if (CommonUtils.isOnline(c))
		{
			new SignUpAsync(firstName, email, phone, password, c, Constant.PACKAGE_NAME, Constant.IPROX_SDK_VERSION, listener).execute("");
			validate.isStart = true;
			validate.message = "Check delegate";
		} 
		else
		{
			validate.isStart = false;
			validate.message = "Network connection error";
		}
		return validate;

	}

	// SYNCRONISATION OPERATION
	public Validate obviRix_performSyncOperation(int syncOperation)
	{
		// onOfflineSyncListener writes this file name. It is assigned only here, before any sync
		// task starts.
		SyncFile=Constant.SYNC_OFFLINE_CONTENTS_FILE;
		
		Validate validate=new Validate();

		validate.isStart = false;
		
		appSession = new AppSession(context);
	
		try 
		{
			// isStart is true by default and refusing branches set it to false. An unknown
			// operation code does nothing and still returns OK.
			validate.isStart = true;
			validate.message = "OK";
			switch(syncOperation)
			{
			case Constant.SYNC_TYPE_OFF:// deactivate offline
				OfflineMode=false;
				break;
			case Constant.SYNC_TYPE_CONTENT:// sync contents
				if (CommonUtils.isOnline(context) && OfflineMode) 
				{
					new OfflineContentSync(context, this).execute("");
				}
				else
				{
					validate.isStart=false;
					validate.message="Must be online and have offlineEnabled to sync contents";
				}
				break;
			case Constant.SYNC_TYPE_STATS:// sync stats
				String data=CommonUtils.readOfflineStats(context);
				// When there are no stored stats, nothing is sent and completion 2 is reported at
				// once. The context must implement SyncListener.
				if(data !=null && !data.isEmpty())
				{
					if (CommonUtils.isOnline(context) && OfflineMode)
					{
						new OfflineContentSync(context, this, appSession.getUid(),data).execute("");
					}
					else
					{
						validate.isStart=false;
						validate.message="Must be online and have offlineEnabled to sync stats";
					}
				}
				else
				{
					((SyncListener) context).onSyncComplete(2);
				}
				break;
			case Constant.SYNC_TYPE_DELETE: // delete contents
				CommonUtils.deleteExternalStoragePrivateFile(context, SyncFile);
				break;
			}
		}
		catch (Exception e) {
			// Any exception lands here, including a failed SyncListener cast, and its description
			// is reported as the message.
			validate.isStart=false;
			validate.message=e.toString();
		}

		return validate;
	}
	
	public String obviRix_getSyncFileSizes()
	{
		return CommonUtils.reportSyncFileSizes(context);
	}
	
	public String obviRix_getUserUID(Context context)
	{
		appSession = new AppSession(context);
		return appSession.getUid();
	}
	
	/**
	 * Static, and writes a shared constant. The context must be non-null.
	 */
	public static void initAppId(Context context) {
		Constant.PACKAGE_NAME = context.getPackageName();
	}

	public boolean obviRix_getOfflineEnabled()
	{
		return OfflineMode;
	}

	/**
	 * A 201 responseCode clears the stored content file. Any other code keeps the response. If
	 * contentFetch is true, the result is saved and a stats sync is chained. Otherwise the stats file
	 * is deleted. Afterwards SyncListener gets 1 when contentFetch is true and 2 when it is false,
	 * even for a null result.
	 */
	@Override
	public void onOfflineSyncListener(String result, boolean contentFetch) 
	{
		try 
		{
			if(result!=null)
			{
				JSONObject currentSyncData=new JSONObject(result);
				// A missing or non-integer responseCode throws JSONException, which the outer
				// catch logs before reporting completion.
				if(currentSyncData.getInt("responseCode")==201)
				{
					// clear stored offline content
					CommonUtils.createExternalStoragePrivateFile(context, SyncFile, "");
				}
				else
				{
					try
					{
						// record current response
						syncData=currentSyncData;

						if(contentFetch)
						{
							CommonUtils.createExternalStoragePrivateFile(context, SyncFile, result);
							// The chained sync can report completion 2 on its own before the 1
							// sent below.
							obviRix_performSyncOperation(Constant.SYNC_TYPE_STATS);
						}
						else
						{ // failed not worth saving
							CommonUtils.deleteExternalStoragePrivateFile(context, Constant.SYNC_OFFLINE_STATS_FILE);
						}
					} 
					catch (Exception e) 
					{
						Log.e("SYNC", e.getMessage());
					}
				}
			}
			// send overall status to listener
			if(contentFetch)
			{
				((SyncListener) context).onSyncComplete(1);
			}
			else
			{
				((SyncListener) context).onSyncComplete(2);
			}			
		} 
		catch (JSONException e) {e.printStackTrace(); ((SyncListener) context).onSyncComplete(contentFetch ? 1 : 2);}
	}

}
