/*
 * Fetches the app settings from the web service on a background thread and applies them to shared
 * in-memory state. The stored hash is read from the private preferences file and sent with the
 * request. Each returned setting is placed in the settings map, and its content can set the beer
 * holiday questions and the pre-home label. The list and the new hash are then saved. When the
 * server returns no list, or the code is 302, the list saved earlier is restored instead.
 */
package net.norlario.colmapp.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.SettingResponse;
import net.norlario.colmapp.model.entities.Content;
import net.norlario.colmapp.model.entities.Settings;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.user.UserUtility;

import retrofit2.Call;
import retrofit2.Response;

public class LoadSettingsTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LoadSettingsTask.class.getName();

    private WeakReference<Context> context;

    public LoadSettingsTask(WeakReference<Context> context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The task does nothing when the context has been collected or there is no internet
        // connection.
        final Context ctx = context.get();
        if (ctx != null && Utility.isInternetAvailable(ctx)) {

            final SharedPreferences sharedPref = ctx.getSharedPreferences(
                    ctx.getString(R.string.PreferenceFile), Context.MODE_PRIVATE);

            // The editor is created here but only written from the callback, after a 200 response
            // that carries a settings list.
            final SharedPreferences.Editor editor = sharedPref.edit();

            // "NULL" is the default when no hash has been saved yet. That value is set as the
            // current hash and sent to the server as is.
            UserUtility.setCurrentHash(sharedPref.getString("hashKey", "NULL"));
            // enqueue returns at once, so doInBackground finishes before the response arrives; all
            // the work after this point runs in the callback.
            WebServiceClient.getInstance().getColmappService().getSettings(UserUtility.getCurrentHash()).enqueue(new TokenRefresherCallback<BaseResponse<SettingResponse>>() {

                @Override
                public void onResponseCompleted(Call<BaseResponse<SettingResponse>> call,
                                                Response<BaseResponse<SettingResponse>> response,
                                                String errorJson) {
                    BaseResponse errorResponse;
                    Log.d(TAG, " onResponse... this is the response body: " + response.body());
                    try {
                        // Settings are applied only when there is no error body. Otherwise the
                        // error is parsed just to log its code.
                        if (response.errorBody() == null) {
                            final SettingResponse responseContent = response.body().getData();
                            // Only codes 200 and 302 change state. Any other code in a successful
                            // body is ignored.
                            if (response.body().getCode() == 200) {
                                if (responseContent.getSettings() != null) {

                                    for (Settings settings : responseContent.getSettings()) {
                                        // Entries are keyed by the enum code derived from the
                                        // setting's code string, so a later setting with the same
                                        // code replaces an earlier one.
                                        UserUtility.getAppSettingsMap().put(Settings.Code.getSettingsCodeFromString(settings.getCode()), settings);
                                        // Content may be null. Such an entry is still kept in the
                                        // map above, and its content fields are skipped.
                                        Content content = settings.getContent();
                                        // When several settings carry content, each non-null value
                                        // overwrites the previous one, so the last setting in the
                                        // list wins.
                                        if (content != null && content.getBeerHolidayQuestions() != null) {
                                            Utility.setBeerHolidayQuestions(content.getBeerHolidayQuestions());
                                        }

                                        if (content != null && content.getLabelPreHome() != null) {
                                            Utility.labelPreHome = content.getLabelPreHome();
                                        }
                                    }

                                    // The new hash is set in memory and saved, so the next run
                                    // sends it with the request.
                                    UserUtility.setCurrentHash(responseContent.getHash());
                                    Gson gson = new Gson();
                                    String settingJson = gson.toJson(responseContent.getSettings());
                                    editor.putString("settings", settingJson);
                                    editor.putString("hashKey", responseContent.getHash());
                                    // commit writes synchronously, which is acceptable here
                                    // because the callback runs off the UI path of this task.
                                    editor.commit();
                                } else {
                                    // A 200 response with no settings list falls back to the JSON
                                    // saved by an earlier successful load.
                                    Gson gson = new Gson();
                                    String settingJson = sharedPref.getString("settings", "");
                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<Settings> type so that Gson builds Settings objects and
                                    // not maps.
                                    UserUtility.setAppSettings(gson.fromJson(settingJson,
                                            new TypeToken<List<Settings>>() {
                                            }.getType()));
                                }
                            } else if (response.body().getCode() == 302) {
                                // A 302 code restores the saved list the same way as a 200
                                // response without settings.
                                Gson gson = new Gson();
                                String settingJson = sharedPref.getString("settings", "");
                                UserUtility.setAppSettings(gson.fromJson(settingJson, new TypeToken<List<Settings>>() {
                                }.getType()));
                            }
                        } else {
                            try {
                                errorResponse = Utility.parseError(response.errorBody().string());
                                Log.d(TAG, "error trying to parse response code..." + errorResponse.getCode());
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Log.e(TAG, "error trying to update address", e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "there has been an error on the init load", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Called when the request itself fails, for example on a network error. No saved
                // settings are restored on this path.
                @Override
                public void onFailure(Call<BaseResponse<SettingResponse>> call, Throwable t) {
                    Log.e(TAG, "Error on settings load load", t);
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });
        }
        return null;
    }
}
