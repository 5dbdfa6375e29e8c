/*
 * Wraps a Retrofit callback so that a 401 whose JSON body reports an invalid token triggers a
 * token refresh and a single retry of the call. Every other outcome is handed to the subclass's
 * onResponseCompleted, together with the raw error JSON when the body was read. Exceptions while
 * parsing go to onFailure. Subclasses supply onFailure and onResponseCompleted.
 */
package net.norlario.colmapp.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import javax.annotation.Nullable;

import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.utils.user.UserUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class TokenRefresherCallback<T extends BaseResponse> implements Callback<T> {

    @Override
    public abstract void onFailure(Call<T> call, Throwable t);

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // Only a 401 that has an error body is inspected. Every other response passes straight
        // through with a null errorJson.
        if (response.code() == 401 && response.errorBody() != null) {
            try {
                Gson gson = new Gson();
                // An error body stream can be read only once, so the string is kept here and
                // passed on rather than read again.
                String responseString = response.errorBody().string();
                JsonObject json = gson.fromJson(responseString, JsonObject.class);

                boolean has_valid_token = false;
                boolean valid_token = false;
                if (json != null) {
                    JsonObject data = json.getAsJsonObject("data");
                    // If the body has no data object, data is null and this throws. The same
                    // happens with fromJson on text that is not JSON. Either way the catch below
                    // routes it to onFailure.
                    has_valid_token = data.has("valid_token");
                    valid_token = has_valid_token && data.get("valid_token").getAsBoolean();
                }

                // An expired token: refresh it and retry the call once
                if (has_valid_token && !valid_token) {
                    UserUtility.getAuthTokenRefresherService().refreshAuthToken(new net.norlario.colmapp.utils.Callback() {
                        @Override
                        public void execute(Map<String, Object> stringObjectMap) {
                            // A missing success key counts as a failed refresh.
                            boolean success = Boolean.valueOf(stringObjectMap.containsKey("success") ? (boolean) stringObjectMap.get("success") : false);

                            if (success) {
                                // A Retrofit Call can run only once, so a clone with the same
                                // request is sent. Its response goes straight to
                                // onResponseCompleted without another 401 check, so there is at
                                // most one retry.
                                call.clone().enqueue(new retrofit2.Callback<T>() {
                                    @Override
                                    public void onResponse(Call<T> call, Response<T> response) {
                                        onResponseCompleted(call, response, null);
                                    }

                                    @Override
                                    public void onFailure(Call<T> call, Throwable t) {
                                        TokenRefresherCallback.this.onFailure(call, t);
                                    }
                                });
                            } else {
                                // When the refresh fails, the original 401 response and its body
                                // are reported.
                                onResponseCompleted(call, response, responseString);
                            }
                        }
                    });
                } else {
                    onResponseCompleted(call, response, responseString);
                }
            } catch (Exception e) {
                onFailure(call, e);
            }
        } else {
            onResponseCompleted(call, response, null);
        }
    }

    public abstract void onResponseCompleted(Call<T> call, Response<T> response, @Nullable String errorJson);
}
