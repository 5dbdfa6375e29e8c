/*
 * Runs the network actions on a customer's orders: fetching one order's details, cancelling an
 * order, sending cancellation feedback, and marking an order received or not received. It keeps
 * the shared order list in OrdersUtility in step with the server's answers. Each action checks
 * connectivity, shows a non-cancelable progress dialog and enqueues a Retrofit call through a
 * TokenRefresherCallback. It then reports the outcome to the caller's callback and usually in an
 * alert. The instance methods use the activity registered in the constructor for dialogs and
 * broadcasts, while the static detail fetch takes its own activity. After a confirmed status
 * change, the order is stored as the detailing order, replaced in the list at its position, and
 * announced with a status-change broadcast.
 */
package net.norlario.colmapp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.CancelOrderResponse;
import net.norlario.colmapp.model.dto.CancelRateOrderResponse;
import net.norlario.colmapp.model.dto.getOrderResponse;
import net.norlario.colmapp.model.entities.CancelRateOrder;
import net.norlario.colmapp.model.entities.FeedbackQuestion;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.orders.OrdersUtility;
import net.norlario.colmapp.utils.user.UserUtility;

import retrofit2.Call;
import retrofit2.Response;

public class OrderPresenter extends Presenter<AppCompatActivity> {

    private static final String TAG = OrderPresenter.class.getName();


    public OrderPresenter(AppCompatActivity activity
    ) {
        // Registers the activity with the base presenter, so getActivity() returns it in every
        // instance method; an instance is therefore tied to one screen.
        addActivity(activity);
    }

    /**
     * Maps each kind of order list to the layout resource used for its rows.
     */
    public enum OrderTypeEnum {

        PENDING_ORDER(R.layout.pending_order_list_item),
        HISTORICAL_ORDER(R.layout.historical_order_list_item),
        RAFFLE_ORDER(R.layout.raffle_order_items);

        /**
         * Layout resource id handed out by getlayout.
         */
        private int layout;

        OrderTypeEnum(int layout) {
            this.layout = layout;
        }

        public int getlayout() {
            return this.layout;
        }

    }

    /**
     * Fetches the order with id incrID and merges it into OrdersUtility's list: it replaces the
     * order at its position if already present and is appended otherwise. The callback receives a
     * map holding "success" true, or "fail" true for an empty body, a transport failure or an
     * exception thrown while setting up the call. When offline only the no-internet dialog is
     * shown and the callback is not called.
     */
    public static void getOrderDetailsWithID(final Activity context, final String incrID, final boolean showProgressBar, Callback callback) {
        try {

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Cargando...");


            // The result is discarded; if this call throws, control jumps to the catch below and
            // the callback receives "fail".
            UserUtility.getCustomer().getEntity_id();

            if (!Utility.isInternetAvailable(context)) {
                UIUtility.showNoInternetDialog(context);
            } else {

                // With showProgressBar false, the fetch runs with no visible spinner.
                if (showProgressBar) {
                    progressDialog.show();
                }

                Call<BaseResponse<getOrderResponse>> callApi = WebServiceClient.getInstance().getColmappService().getOrder(incrID);


                callApi.enqueue(new TokenRefresherCallback<BaseResponse<getOrderResponse>>() {

                    @Override
                    public void onResponseCompleted(Call<BaseResponse<getOrderResponse>> call, Response<BaseResponse<getOrderResponse>> response, String errorJson) {

                        // Guarded because the dialog was shown only when showProgressBar was set.
                        if (showProgressBar && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Retrofit leaves the body null for non-2xx responses, so any HTTP error
                        // reports "fail" without touching the stored list.
                        if (response.body() == null) {
                            Map<String, Object> parameters = new HashMap<String, Object>();
                            parameters.put("fail", true);
                            callback.execute(parameters);
                            return;
                        }

                        Order order = response.body().getData().getOrder();
                        // The order just fetched is flagged as not needing a refresh before it is
                        // stored.
                        order.setNeedRefresh(false);

                        // -1 means no order with this id is in the list. For example, an id found
                        // at position 3 is overwritten at index 3, and an unknown id is appended
                        // at the end.
                        if (OrdersUtility.getOrderPositionById(incrID) != -1) {

                            OrdersUtility.updateOrder(order, OrdersUtility.getOrderPositionById(incrID));

                        } else {

                            OrdersUtility.getOrders().add(order);
                        }
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("success", true);
                        callback.execute(parameters);

                    }

                    @Override
                    public void onFailure(Call<BaseResponse<getOrderResponse>> call, Throwable t) {
                        // Dismissed without the showProgressBar check; dismissing a dialog that
                        // was never shown has no visible effect.
                        progressDialog.dismiss();
                        Log.e(TAG, "error trying to get Orders", t);
                        FirebaseCrashlytics.getInstance().recordException(t);

                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("fail", true);
                        callback.execute(parameters);
                    }
                });

            }


        } catch (Exception e) {
            Log.e(TAG, " error trying to get order deteails ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("fail", true);
            callback.execute(parameters);

        }
    }


    /**
     * Cancels order on the server by its entity id and reports to callback. A 200 response whose
     * data says canceled updates the stored order, and the callback gets true. A 200 that is not
     * canceled shows an error alert and also passes true. In the error-body branch, 404, 400 and
     * 412 pass false, as do read failures and transport failures. 400 and 412 wait for the user to
     * close the alert before passing false.
     */
    public void cancelOrder(final Order order, final ColmappCallBack<Boolean> callback) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Cargando...");

        // No callback is called when offline; only the no-internet dialog appears.
        if (!Utility.isInternetAvailable(getActivity())) {

            UIUtility.showNoInternetDialog(getActivity());

        } else {

            progressDialog.show();

            Call<BaseResponse<CancelOrderResponse>> callApi = WebServiceClient.getInstance().getColmappService().cancelOrder(order.getEntity_id());

            callApi.enqueue(new TokenRefresherCallback<BaseResponse<CancelOrderResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<CancelOrderResponse>> call, Response<BaseResponse<CancelOrderResponse>> response, String errorJson) {


                    progressDialog.dismiss();
                    if (response.errorBody() == null) {
                        // response.code() is the HTTP status, and the BaseResponse constants
                        // decide the branch; a status not listed in either branch calls nothing.
                        if (BaseResponse.CODE_200.equals(response.code())) {
                            if (response.body().getData().isCanceled()) {
                                response.body().getData().getStatus_history();
                                // The server's status history replaces the local one, and the
                                // status is set to the literal "canceled" rather than read from
                                // the response.
                                order.setStatusHistory(response.body().getData().getStatus_history());
                                order.setStatus("canceled");
                                // Stored as the detailing order before the list update and
                                // broadcast, so anything reading either sees the canceled copy.
                                OrdersUtility.setDetailingOrder(order);
                                Log.d("Number", order.getEntity_id());
                                // The position is looked up by entity id, and the list entry at
                                // that index is replaced with this order object.
                                OrdersUtility.updateOrder(order, OrdersUtility.getOrderPositionById(order.getEntity_id()));

                                // Sent only after the stored order has been updated, carrying the
                                // order's entity id.
                                OrdersUtility.sendStatusChangeBroadCast(order.getEntity_id(), getActivity());
                                UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "¡Listo!");

                            } else {
                                UIUtility.showAlertWithoutTheme(getActivity(), "No se ha podido cancelar su pedido", "Error");
                            }
                            // Reached for both the canceled and the not-canceled outcomes of a 200
                            // response, so true here means a 200 was received.
                            callback.onReady(true);

                        } else if (BaseResponse.CODE_400.equals(response.code()) || BaseResponse.CODE_412.equals(response.code())) {
                            // The callback is deferred until the user closes the alert.
                            UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Información", new Callback() {
                                @Override
                                public void execute(Map<String, Object> parameters) {
                                    callback.onReady(false);
                                }
                            });

                        }

                    } else {
                        try {
                            // The error JSON supplies only the message; the branch is chosen by
                            // the HTTP status of the response.
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                            // A 404 reports false at once while its alert is still on screen. Any
                            // other status in this branch shows nothing and calls no callback.
                            if (BaseResponse.CODE_404.equals(response.code())) {
                                UIUtility.showAlertWithoutTheme(getActivity(), null, baseResponse.getMessage(), "Información");
                                callback.onReady(false);
                            } else if (BaseResponse.CODE_400.equals(response.code()) || BaseResponse.CODE_412.equals(response.code())) {
                                UIUtility.showAlertWithoutTheme(getActivity(), baseResponse.getMessage(), "Información", new Callback() {
                                    @Override
                                    public void execute(Map<String, Object> parameters) {
                                        callback.onReady(false);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // A failure reading the error body is reported and answers false
                            // without an alert.
                            Log.e(TAG, "error trying to cancel order", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            callback.onReady(false);
                        }
                    }

                }

                @Override
                public void onFailure(Call<BaseResponse<CancelOrderResponse>> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e(TAG, "error", t);

                    FirebaseCrashlytics.getInstance().recordException(t);

                    callback.onReady(false);

                }
            });

        }

    }

    /**
     * Sends the cancellation questionnaire for the order whose increment id is orderId. The
     * request carries that order's entity id and the answers stored on that order in
     * OrdersUtility. Each call to the callback passes true, after any error alert is closed. An
     * error body with a code other than 400 or 404, or a failure reading it, calls no callback.
     * When offline no dialog is shown besides the no-internet one.
     */
    public void sendCancelFeedBack(String orderId, List<FeedbackQuestion> questionList, final ColmappCallBack<Boolean> callback) {


        if (!Utility.isInternetAvailable(getActivity())) {
            UIUtility.showNoInternetDialog(getActivity());
        } else {
            // Created only on the online path, unlike cancelOrder, which builds its dialog before
            // the connectivity check.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Cargando...");

            progressDialog.show();
            // The request wraps a new CancelRateOrder filled in field by field below.
            BaseRequest<CancelRateOrder> request = new BaseRequest<>(new CancelRateOrder());
            // The order is looked up twice by increment id: once for its entity id, which the
            // request needs as an int, and once for its stored answers.
            request.getData().setOrder_id(Integer.parseInt(OrdersUtility.getOrderByIncrementId(orderId).getEntity_id()));
            request.getData().setQuestions(OrdersUtility.getOrderByIncrementId(orderId).getResponse());

            Call<BaseResponse<CancelRateOrderResponse>> callApi = WebServiceClient.getInstance().getColmappService().sendCancelFeedBack(request);


            callApi.enqueue(new TokenRefresherCallback<BaseResponse<CancelRateOrderResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<CancelRateOrderResponse>> call, Response<BaseResponse<CancelRateOrderResponse>> response, String errorJson) {


                    Log.d(TAG, " onResponse... this is the response body: " + response.body());


                    progressDialog.dismiss();
                    if (response.errorBody() == null) {


                        // Success needs both HTTP 200 and the rated flag in the data; otherwise
                        // the server's message is shown and the callback runs after the alert
                        // closes.
                        if (BaseResponse.CODE_200.equals(response.code()) && response.body().getData().isRated()) {
                            callback.onReady(true);

                        } else {
                            UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Error", new Callback() {
                                @Override
                                public void execute(Map<String, Object> parameters) {
                                    callback.onReady(true);
                                }
                            });

                        }

                    } else {

                        try {
                            BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                            // Unlike cancelOrder, the code inside the parsed body, not the HTTP
                            // status, picks the branch here.
                            if (BaseResponse.CODE_400.equals(baseResponse.getCode()) || BaseResponse.CODE_404.equals(baseResponse.getCode())) {
                                UIUtility.showAlertWithoutTheme(getActivity(), baseResponse.getMessage(), "Error", new Callback() {
                                    @Override
                                    public void execute(Map<String, Object> parameters) {
                                        callback.onReady(true);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // A read failure is logged and reported, but the callback is not
                            // called.
                            Log.e(TAG, "error trying to send feedback", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<CancelRateOrderResponse>> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e(TAG, "error trying to update", t);
                    // A transport failure still passes true, without an alert.
                    callback.onReady(true);
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });

        }
    }

    /**
     * Marks currentOrder as received on the server. On success, the order gets the returned status
     * history and the status "orden_recibida". It is stored and broadcast as in cancelOrder, and
     * it is passed to the callback once the user closes the alert. Every other outcome, including
     * being offline, passes null.
     */
    public void receiveOrder(final Order currentOrder, final ColmappCallBack<Order> callback) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Cargando...");

        // Shown before the connectivity check, so the offline branch must dismiss it itself.
        progressDialog.show();

        if (!Utility.isInternetAvailable(getActivity())) {
            UIUtility.showAlertWithoutTheme(getActivity(), "No hay internet", "Error");
            progressDialog.dismiss();
            callback.onReady(null);
        } else {

            Call<BaseResponse<CancelOrderResponse>> callApi = WebServiceClient.getInstance().getColmappService().receiveOrder(currentOrder.getEntity_id());

            callApi.enqueue(new TokenRefresherCallback<BaseResponse<CancelOrderResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<CancelOrderResponse>> call, Response<BaseResponse<CancelOrderResponse>> response, String errorJson) {


                    if (response.errorBody() == null) {

                        if (BaseResponse.CODE_200.equals(response.code())) {

                            // A 200 alone is not enough; the data's received flag must also be set
                            // before local state changes.
                            if (response.body().getData().isMarked_as_received()) {
                                currentOrder.setStatusHistory(response.body().getData().getStatus_history());
                                currentOrder.setStatus("orden_recibida");
                                OrdersUtility.setDetailingOrder(currentOrder);
                                OrdersUtility.updateOrder(currentOrder, OrdersUtility.getOrderPositionById(currentOrder.getEntity_id()));

                                OrdersUtility.sendStatusChangeBroadCast(currentOrder.getEntity_id(), getActivity());
                                UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "", new Callback() {
                                    @Override
                                    public void execute(Map<String, Object> parameters) {
                                        callback.onReady(currentOrder);

                                    }
                                });
                                // Dismissed right after the alert is shown, while the callback
                                // still waits for the alert to close.
                                progressDialog.dismiss();
                            } else {
                                UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Error");
                                progressDialog.dismiss();
                                callback.onReady(null);
                            }
                        } else {
                            // For a non-200 without an error body, the spinner stays up until the
                            // alert is closed, and then null is passed.
                            UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Información", new Callback() {
                                @Override
                                public void execute(Map<String, Object> parameters) {
                                    progressDialog.dismiss();
                                    callback.onReady(null);

                                }
                            });


                        }


                    } else {
                        // An error body passes null with no alert and is not parsed.
                        progressDialog.dismiss();
                        callback.onReady(null);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<CancelOrderResponse>> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e(TAG, " onFailure... there was an error...: ", t);
                    FirebaseCrashlytics.getInstance().recordException(t);

                    // A transport failure passes null after being logged and reported, with no
                    // alert.
                    callback.onReady(null);

                }
            });

        }


    }

    /**
     * Marks currentOrder as not received on the server, mirroring receiveOrder. When the data
     * confirms it, the status is set to "orden_no_recibida". Unlike receiveOrder, a non-200
     * response without an error body shows an "Error" alert and passes null at once instead of
     * after the alert closes. Every outcome other than a confirmed change passes null.
     */
    public void notReceiveOrder(final Order currentOrder, final ColmappCallBack<Order> callback) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Cargando...");

        // Shown before the connectivity check, as in receiveOrder, so the offline path dismisses
        // it before reporting null.
        progressDialog.show();

        if (!Utility.isInternetAvailable(getActivity())) {
            UIUtility.showAlertWithoutTheme(getActivity(), "No hay internet", "Error");
            progressDialog.dismiss();
            callback.onReady(null);
        } else {

            Call<BaseResponse<CancelOrderResponse>> callApi = WebServiceClient.getInstance().getColmappService().notreceivedOrder(currentOrder.getEntity_id());

            callApi.enqueue(new TokenRefresherCallback<BaseResponse<CancelOrderResponse>>() {
                @Override
                public void onResponseCompleted(Call<BaseResponse<CancelOrderResponse>> call, Response<BaseResponse<CancelOrderResponse>> response, String errorJson) {


                    if (response.errorBody() == null) {

                        if (BaseResponse.CODE_200.equals(response.code())) {

                            // The local order changes only when the data's not-received flag is
                            // set.
                            if (response.body().getData().isMarked_not_received()) {
                                currentOrder.setStatusHistory(response.body().getData().getStatus_history());
                                currentOrder.setStatus("orden_no_recibida");
                                OrdersUtility.setDetailingOrder(currentOrder);
                                OrdersUtility.updateOrder(currentOrder, OrdersUtility.getOrderPositionById(currentOrder.getEntity_id()));

                                OrdersUtility.sendStatusChangeBroadCast(currentOrder.getEntity_id(), getActivity());
                                // The updated order reaches the callback only after the user
                                // closes this alert; the spinner is dismissed just after the alert
                                // appears.
                                UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "", new Callback() {
                                    @Override
                                    public void execute(Map<String, Object> parameters) {
                                        callback.onReady(currentOrder);

                                    }
                                });

                                progressDialog.dismiss();
                            } else {
                                UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Error");
                                progressDialog.dismiss();
                                callback.onReady(null);
                            }
                        } else {
                            UIUtility.showAlertWithoutTheme(getActivity(), response.body().getMessage(), "Error");
                            progressDialog.dismiss();
                            callback.onReady(null);

                        }


                    } else {
                        // An error body passes null without an alert and without reading the body.
                        progressDialog.dismiss();
                        callback.onReady(null);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<CancelOrderResponse>> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e(TAG, " onFailure... there was an error...: ", t);
                    FirebaseCrashlytics.getInstance().recordException(t);

                    callback.onReady(null);

                }
            });

        }


    }

}
