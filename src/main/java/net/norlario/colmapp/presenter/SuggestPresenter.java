/*
 * Sends two kinds of user suggestions to the web service: a store, from the bound
 * SuggestStoreActivity, and a product, from whatever activity the caller passes in. Each request
 * runs asynchronously behind a modal ProgressDialog that the handlers dismiss, and the outcome is
 * shown as an alert. A successful store suggestion then closes the activity with a result, while
 * every product alert reports back through a ColmappCallBack. setupView hands the activity the
 * current event session held by the shared EventSessionRepository instance.
 */
package net.norlario.colmapp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.remote.ServerTimeoutException;
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.SuggestProductRequest;
import net.norlario.colmapp.model.dto.SuggestStoreRequest;
import net.norlario.colmapp.model.dto.SuggestStoreResponse;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.view.store.SuggestStoreActivity;

import retrofit2.Call;
import retrofit2.Response;

public class SuggestPresenter extends Presenter<SuggestStoreActivity> {

    public final String TAG = SuggestPresenter.class.getName();
    /**
     * Points at the repository's single INSTANCE, so setupView reads the same event session that
     * other code using that instance sees.
     */
    private EventSessionRepository eventSessionRepository = EventSessionRepository.INSTANCE;

    public void setupView(){
        SuggestStoreActivity activity = this.getActivity();

        // getActivity can be null when no activity is attached, and then setup is skipped.
        if(activity != null){
            activity.setupEventSession(eventSessionRepository.getEventSession());
        }

    }

    /**
     * Only builds the dialog, which cannot be cancelled; suggestStoreProcess shows it and sends
     * the request, so the dialog exists before any handler needs it.
     */
    public void suggestStore(final SuggestStoreRequest request){ ;

        // create a dialog box to let the user know that the system is working...
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("Cargando...");

        suggestStoreProcess(request, pd);

    }

    private void suggestStoreProcess(SuggestStoreRequest request, final ProgressDialog pd){

        // Shown before enqueue; each handler below dismisses it.
        pd.show();

        WebServiceClient.getInstance().getColmappService().suggestStore(request)
                .enqueue(new TokenRefresherCallback<BaseResponse<SuggestStoreResponse>>() {
                    @Override
                    public void onResponseCompleted(Call<BaseResponse<SuggestStoreResponse>> call, Response<BaseResponse<SuggestStoreResponse>> response, String message) {
                        Log.d(TAG, "onResponse... this is the response body: " + response.body());
                        // The keyboard is hidden on every response, before the status is checked.
                        UIUtility.hideKeyboard(getActivity());

                        // isSuccessful covers any 2xx status; the outcome then depends on the
                        // success flag inside the data, not on the response code.
                        if (response.isSuccessful()) {
                            pd.dismiss();

                            if(response.body().getData().getSuccess()){
                                // display an alert to the customer to let them know that the request to suggest the store
                                // was successful. Then, finish the activity and return to what was happening beforehand.
                                UIUtility.showAlertWithoutTheme(getActivity(),
                                        "Nos pondremos en contacto con este colmado lo más pronto posible.",
                                        "¡Muchas gracias!",
                                        new Callback() {
                                            @Override
                                            public void execute(Map<String, Object> params) {
                                                // Runs only when the thank-you alert's callback
                                                // fires: SUGGEST_STORE_REQUEST is set as the result
                                                // code and the activity finishes, returning control
                                                // to the screen that started it.
                                                getActivity().setResult(SuggestStoreActivity.SUGGEST_STORE_REQUEST);
                                                getActivity().finish();
                                            }
                                        });
                            }else{
                                // A 2xx reply with the flag false shows a warning and leaves the
                                // activity open.
                                UIUtility.showAlertWithoutTheme(getActivity(),
                                        "Tu sugerencia no ha podido ser procesada, favor de intentar mas tarde.",
                                        "Advertencia");
                            }

                        } else {
                            // For error statuses the server's message is shown; String.valueOf
                            // turns it into text for the alert.
                            try {
                                BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                                UIUtility.showAlertWithoutTheme(getActivity(), String.valueOf(baseResponse.getMessage()),
                                        "Advertencia");
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Log.e(TAG, "Error parsing response from server", e);
                            } finally{
                                // The finally dismisses the dialog whether or not the error body
                                // could be read.
                                pd.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SuggestStoreResponse>> call, Throwable thrown) {

                        UIUtility.hideKeyboard(getActivity());
                        pd.dismiss();
                        Log.e(TAG, "onFailure() error registering user", thrown);
                        FirebaseCrashlytics.getInstance().recordException(thrown);
                        // Transport failures get a fixed warning, and the activity stays open.
                        UIUtility.showAlertWithoutTheme(getActivity(),
                                "Error en sugerencia, favor intente mas tarde",
                                "Advertencia");
                    }
                });

    }

    /**
     * The caller owns the activity and the dialog used here; this method shows the dialog, and
     * every handler dismisses it.
     */
    public void suggestProduct(Activity activity, String productName, String productDescription, ProgressDialog pd,
                               ColmappCallBack<Boolean> callBack){
        // Only the product name and description are set on the request.
        SuggestProductRequest request = new SuggestProductRequest();
        request.setProduct_description(productDescription);
        request.setProduct_name(productName);

        pd.show();

        WebServiceClient.getInstance().getColmappService().suggestProduct(request)
                .enqueue(new TokenRefresherCallback<BaseResponse>() {
                    @Override
                    public void onResponseCompleted(Call<BaseResponse> call, Response<BaseResponse> response, String message) {
                        UIUtility.hideKeyboard(activity);
                        Log.d(TAG, "onResponse... this is the response body: " + response.body());

                        // After a 2xx status the body's own code chooses the alert: 200 gives the
                        // thank-you, any other value the generic warning.
                        if (response.isSuccessful()) {

                            pd.dismiss();

                            if(response.body().getCode() == 200){
                                UIUtility.showAlertWithoutTheme(activity,
                                        "¡Gracias por su sugerencia! Estaremos evaluando para incluir más adelante.",
                                        "¡Listo!", new Callback() {
                                            @Override
                                            public void execute(Map<String, Object> params) {
                                                // The thank-you and the warning both report true, so
                                                // the callback marks that the alert was closed, not
                                                // that the suggestion was accepted.
                                                callBack.onReady(true);
                                            }
                                        });
                            }else{
                                UIUtility.showAlertWithoutTheme(activity,
                                        "Tu sugerencia no ha podido ser procesada, favor de intentar mas tarde.",
                                        "Advertencia", new Callback() {
                                            @Override
                                            public void execute(Map<String, Object> params) {
                                                callBack.onReady(true);
                                            }
                                        });
                            }

                        } else {
                            try {
                                BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                                // A null server message falls back to the
                                // alert_label_error_try_again string resource.
                                UIUtility.showAlertWithoutTheme(activity,
                                        baseResponse.getMessage() == null ? activity.getString(R.string.alert_label_error_try_again) :
                                                baseResponse.getMessage(),
                                        "Advertencia", new Callback() {
                                            @Override
                                            public void execute(Map<String, Object> params) {
                                                callBack.onReady(true);
                                            }
                                        });
                            } catch (IOException e) {
                                // If the error body cannot be read, no alert is shown and callBack
                                // is never called; only the dialog is dismissed in the finally.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Log.e(TAG, "Error parsing response from server", e);
                            } finally{
                                pd.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable thrown) {

                        UIUtility.hideKeyboard(activity);
                        pd.dismiss();
                        Log.e(TAG, "onFailure() error registering user", thrown);
                        FirebaseCrashlytics.getInstance().recordException(thrown);

                        // A ServerTimeoutException gets the timeout and apology string resources,
                        // and any other failure gets the generic warning; both report true once
                        // the alert's callback runs.
                        if (thrown instanceof ServerTimeoutException) {
                            UIUtility.showAlertWithoutTheme(activity,
                                    activity.getString(R.string.alert_label_error_server_timeout),
                                    activity.getString(R.string.alert_label_error_apology), new Callback() {
                                        @Override
                                        public void execute(Map<String, Object> params) {
                                            callBack.onReady(true);
                                        }
                                    });
                        } else {
                            UIUtility.showAlertWithoutTheme(activity,
                                    "Tu sugerencia no ha podido ser procesada, favor de intentar mas tarde.",
                                    "Advertencia", new Callback() {
                                        @Override
                                        public void execute(Map<String, Object> params) {
                                            callBack.onReady(true);
                                        }
                                    });                        }

                    }
                });

    }


}
