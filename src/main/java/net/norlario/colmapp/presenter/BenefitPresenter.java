/*
 * Loads benefit categories, benefit products and stores, places orders, and loads customer points
 * over two network clients. The static loadBenefits uses the Retrofit WebServiceClient. The
 * deprecated instance methods use the shared RestHandler from ColmappApplication and report
 * success through a Callback map. Each request method first checks connectivity and shows a
 * non-cancelable progress dialog while the request runs, closing it in each branch it handles.
 * Results go into shared static holders (BenefitUtility, ProductHelper), into the stores field, or
 * into the Customer passed in.
 */
package net.norlario.colmapp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import net.norlario.colmapp.clean.features.profile.AccountActivity;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.BenefitResponse;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.model.parsers.JsonResponseParser;
import net.norlario.colmapp.model.parsers.ProductListEntityParser;
import net.norlario.colmapp.model.parsers.StoreListEntityParser;
import net.norlario.colmapp.model.services.rest.Callable;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.services.HttpMethod;
import net.norlario.colmapp.utils.user.UserUtility;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BenefitPresenter extends Presenter<AppCompatActivity> {

    private final static String TAG = BenefitPresenter.class.getName();
    /**
     * Holds the last list returned by getStores, set only on success and only when a callback was
     * supplied.
     */
    private List<Colmado> stores;

    public static void loadBenefits(final Activity activity) {
        // Without connectivity only the no-internet dialog appears and no request is made.
        if (Utility.isInternetAvailable(activity.getApplicationContext())) {

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            // The user cannot close this dialog, so every branch of both callbacks below dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setMessage("Cargando...");
            progressDialog.show();

            WebServiceClient.getInstance()
                    .getColmappService()
                    .getBenefitsCategories()
                    .enqueue(new TokenRefresherCallback<BaseResponse<BenefitResponse>>() {

                        @Override
                        public void onResponseCompleted(Call<BaseResponse<BenefitResponse>> call, Response<BaseResponse<BenefitResponse>> response, String message) {

                            Log.d(TAG, " onResponse... this is the response body: " + response.body());
                            try {

                                // Retrofit fills errorBody only for non-2xx HTTP statuses. On
                                // success the body's own code then decides what happens.
                                if (response.errorBody() == null) {

                                    if (response.body().getCode() == 200) {

                                        // Categories are stored and the called flag is set before
                                        // the events lists are rebuilt, so they are kept even if
                                        // the loop below throws.
                                        BenefitUtility.setBenefitCategories(response.body().getData().getCategories());
                                        BenefitUtility.setBenefitCalled(true);

                                        // Both lists are cleared before refilling so repeated
                                        // loads do not pile up duplicates. Each receives the
                                        // subcategories of every category whose identifier is
                                        // "events". If none match, both lists stay empty.
                                        ProductHelper.getPromotionsAndBanners().clear();
                                        ProductHelper.getCheckinPromotionsAndBanners().clear();

                                        for (BenefitCategory benefitCategory : response.body().getData().getCategories())
                                            if ("events".equals(benefitCategory.getIdentifier())) {
                                                ProductHelper.getPromotionsAndBanners().addAll(benefitCategory.getSubcategories());
                                                ProductHelper.getCheckinPromotionsAndBanners().addAll(benefitCategory.getSubcategories());
                                            }

                                    } else {
                                        UIUtility.showAlertWithoutTheme(activity, null, response.body().getMessage(), "Información");
                                    }

                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();

                                    try {
                                        // Only an error body whose code equals CODE_400 shows its
                                        // message; any other error code closes the dialog
                                        // silently.
                                        BaseResponse error = Utility.parseError(response.errorBody().string());

                                        if (BaseResponse.CODE_400.equals(error.getCode()))
                                            UIUtility.showAlertWithoutTheme(activity, null, error.getMessage(), "Información");
                                    } catch (IOException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        Log.e(TAG, "error on benefits load", e);
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Log.e(TAG, "there has been an error trying to load the benefits", e);
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<BenefitResponse>> call, Throwable t) {
                            Log.e(TAG, " onFailure... there was an error...: ", t);
                            progressDialog.dismiss();

                            Log.e(TAG, "Error on initial load", t);
                            FirebaseCrashlytics.getInstance().recordException(t);
                            // A transport failure shows an alert whose callback ends the whole
                            // process, so the app does not carry on without categories.
                            UIUtility.showAlertWithoutTheme(activity, "Se produjo al iniciar la aplicación.", "Información"
                                    , new Callback() {
                                        @Override
                                        public void execute(Map<String, Object> response) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });

                        }
                    });

        } else
            UIUtility.showNoInternetDialog(activity);
    }

    @Deprecated
    public void getBenefits(String typeCategory, final Callback callback) {
        if (!Utility.isInternetAvailable(getActivity()))
            UIUtility.showNoInternetDialog(getActivity());
        else {

            try {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.setMessage("Cargando...");

                // customer_id "0" and category_id "100" are sent on every call; type_category is
                // added only when non-empty. For example, getBenefits("", cb) sends only the two
                // fixed parameters. A null typeCategory throws at the equals check and is caught
                // below, so no request is sent.
                HashMap<String, String> params = new HashMap<>();
                params.put("customer_id", "0");
                params.put("category_id", "100");

                if (!typeCategory.equals(""))
                    params.put("type_category", typeCategory);

                // The setter chain and call must stay on one thread, because RestHandler keeps
                // these values per thread.
                ColmappApplication.getColmappAPI()
                        .setEndPoint("/product")
                        .setHttpMethod(HttpMethod.GET)
                        .setParameters(params)
                        .call(new Callable<ProductListEntityParser>(ProductListEntityParser.class) {
                            @Override
                            public void onPreExecute() {
                                progressDialog.show();
                            }

                            @Override
                            public void onPostExecute(ProductListEntityParser parser) {
                                try {
                                    // Only the exact code "sucess-01" counts as success. Any other
                                    // code, null included, shows the server's code and message
                                    // instead.
                                    if ("sucess-01".equals(parser.getErrorCode())) {
                                        HashMap<String, Object> response = new HashMap<>();
                                        response.put("benefits", parser.getEntities());
                                        // The callback receives a map whose "benefits" key holds
                                        // the parsed entity list.
                                        callback.execute(response);
                                    } else
                                        UIUtility.showAlertWithoutTheme(getActivity(), parser.getErrorCode(), parser.getMessage(), "Información");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                } finally {
                                    // Runs whether the callback succeeded or threw, so the dialog
                                    // always closes once a response is processed.
                                    progressDialog.dismiss();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    @Deprecated
    public void getStores(final Callback callback) {
        if (Utility.isInternetAvailable(getActivity())) {

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Cargando...");

            // A selected address takes precedence over the device's current location. The same
            // check is repeated for longitude, so both coordinates come from one source.
            String latitude = LocationUtility.getSelectedAddress() != null ?
                    LocationUtility.getSelectedAddress().getLatitude() : String.valueOf(LocationUtility.getCurrentLocation().getLatitude());

            String longitude = LocationUtility.getSelectedAddress() != null ?
                    LocationUtility.getSelectedAddress().getLongitude() : String.valueOf(LocationUtility.getCurrentLocation().getLongitude());

            HashMap<String, String> params = new HashMap<>();
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // is_special is always sent as "1".
            params.put("is_special", "1");

            ColmappApplication.getColmappAPI()
                    .setEndPoint("/colmados")
                    .setHttpMethod(HttpMethod.POST)
                    .setParameters(params)
                    .call(new Callable<StoreListEntityParser>(StoreListEntityParser.class) {
                        @Override
                        public void onPreExecute() {
                            progressDialog.show();
                        }

                        @Override
                        public void onPostExecute(StoreListEntityParser parser) {
                            try {
                                if ("sucess-01".equals(parser.getErrorCode())) {

                                    // With a null callback a successful result is dropped, and the
                                    // stores field is not updated either.
                                    if (callback != null) {
                                        HashMap<String, Object> response = new HashMap<>();
                                        response.put("stores", parser.getEntities());
                                        stores = parser.getEntities();
                                        callback.execute(response);
                                    }

                                } else
                                    UIUtility.showAlertWithoutTheme(getActivity(), parser.getErrorCode(), parser.getMessage(), "Información");

                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            } finally {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else
            UIUtility.showNoInternetDialog(getActivity());
    }

    @Deprecated
    public void createOrder(final String colmadoId, String customerId, String type, final Button orderBtn) {
        final HashMap<String, String> params = new HashMap<>();

        // A customer with no cedula is offered AccountActivity with post_action "cart_activity".
        // The button is then made clickable again and nothing is sent.
        if (UserUtility.getCustomer().getCedula() == null) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog))
                    .setTitle("Cédula registrada")
                    .setMessage("Debe de tener una Cédula válida para poder realizar compras.")
                    .setPositiveButton("Registrar Cédula", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), AccountActivity.class);
                            intent.putExtra("post_action", "cart_activity");
                            UIUtility.startSubActivity(getActivity(), intent);
                        }
                    })
                    .show();

            orderBtn.setClickable(true);
            return;
        }

        // Exactly 11 characters are required only when the identification type is "Cédula". A
        // 10-character cedula, for instance, fails here. Other types skip the length check
        // entirely.
        if ("Cédula".equals(UserUtility.getCustomer().getIdentification_type()))
            if (UserUtility.getCustomer().getCedula().length() != 11) {
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog))
                        .setTitle("Cédula registrada")
                        .setMessage("Debe de tener una Cédula válida para poder realizar compras.")
                        .setPositiveButton("Registrar Cédula", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), AccountActivity.class);
                                intent.putExtra("post_action", "cart_activity");
                                UIUtility.startSubActivity(getActivity(), intent);
                            }
                        })
                        .show();

                orderBtn.setClickable(true);
                return;
            }

        // The parameters are built before the connectivity check. A selected address is required
        // here, since getSelectedAddress() is dereferenced without a null check.
        params.put("customer_id", customerId);
        params.put("colmado_id", colmadoId);
        params.put("order_type", type);
        params.put("customer_points", UserUtility.getCustomer().getPoints());
        params.put("products", ProductHelper.getCart().getBenefitsAsArray().toString());
        params.put("address_order", LocationUtility.getSelectedAddress().getAddressAsArray().toString());
        params.put("platform_id", ColmappPreferences.PLATFORM_ID.getProperty());
        // Each parameter value is a string; the cart and address arrays are sent in their toString
        // form.
        params.put("imei", Utility.getDeviceImei(getActivity()));

        // orderBtn is made clickable again on each exit path: both validation failures, no
        // connectivity, and the finally block below.
        if (!Utility.isInternetAvailable(getActivity())) {
            orderBtn.setClickable(true);
            UIUtility.showNoInternetDialog(getActivity());
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            ColmappApplication.getColmappAPI()
                    .setEndPoint("/orders/articulos")
                    .setHttpMethod(HttpMethod.POST)
                    .setParameters(params)
                    .call(new Callable<JsonResponseParser>(JsonResponseParser.class) {
                        @Override
                        public void onPreExecute() {
                            progressDialog.show();
                        }

                        @Override
                        public void onPostExecute(JsonResponseParser parser) {
                            try {
                                // On success nothing reaches the caller; the finally block only
                                // restores the button and closes the dialog.
                                if (!"sucess-01".equals(parser.getErrorCode())) {
                                    orderBtn.setClickable(true);
                                    UIUtility.showAlertWithoutTheme(getActivity(), parser.getErrorCode(), parser.getMessage(), "Información");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            } finally {
                                orderBtn.setClickable(true);
                                progressDialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Deprecated
    private void getPoints(final Customer customer) {

        // A new single-thread executor is created per call, and the first request's setters run on
        // its thread. No setParameters is called, so parameters on that fresh thread are null when
        // the GET is built.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ColmappApplication.getColmappAPI()
                        .setEndPoint("/customer/points/".concat(customer.getEntity_id()))
                        .setHttpMethod(HttpMethod.GET)
                        .call(new Callable<JsonResponseParser>(JsonResponseParser.class) {
                            @Override
                            public void onPreExecute() {
                                //empty
                            }

                            @Override
                            public void onPostExecute(JsonResponseParser parser) {
                                try {
                                    JSONObject JObject = parser.getResponse().getJSONObject("data");
                                    String points = JObject.getString("points");
                                    // A literal "null" from the backend is stored as "0".
                                    customer.setPoints("null".equals(points) ? "0" : points);

                                    // The conversion-rate request starts only after the points
                                    // were parsed. It is issued from onPostExecute, so its
                                    // endpoint and method go to that thread's ThreadLocals, and it
                                    // carries whatever parameters that thread last stored.
                                    ColmappApplication.getColmappAPI()
                                            .setEndPoint("/points/getEquivalent")
                                            .setHttpMethod(HttpMethod.GET)
                                            .call(new Callable<JsonResponseParser>(JsonResponseParser.class) {
                                                @Override
                                                public void onPreExecute() {
                                                    //empty
                                                }

                                                @Override
                                                public void onPostExecute(JsonResponseParser parser) {
                                                    try {
                                                        JSONObject JObject = parser.getResponse().getJSONObject("data");

                                                        double amountPoints = JObject.getDouble("cant_puntos");
                                                        double amountMoney = JObject.getDouble("cant_pesos");

                                                        customer.setAmountPoints(amountPoints);
                                                        customer.setAmountMoney(amountMoney);

                                                        // The stored value is money per point: for example,
                                                        // 50 pesos for 100 points gives 0.5. A cant_puntos
                                                        // of 0 yields Infinity or NaN rather than throwing,
                                                        // because this is double division.
                                                        customer.setPointsValue(amountMoney / amountPoints);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
            }
        });
    }


}
