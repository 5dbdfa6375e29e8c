/*
 * Fetches raffles and the customer's usable orders from the web service and submits raffle plays,
 * storing results in BenefitUtility's shared static state and reporting each outcome to the caller
 * through a ColmappCallBack<Boolean>. Every request is enqueued asynchronously with a
 * TokenRefresherCallback, and server error bodies are decoded with Utility.parseError and shown as
 * alerts on the bound RaffleDetailActivity. playRaffle chains into getRafflebyId after a
 * successful play, so the stored raffle is refreshed only once the play's confirmation alert fires
 * its callback. The presenter keeps no fields of its own; everything it loads lives in
 * BenefitUtility.
 */
package net.norlario.colmapp.presenter;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.client.TokenRefresherCallback;
import net.norlario.colmapp.client.WebServiceClient;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.RaffleOrdersResponse;
import net.norlario.colmapp.model.dto.RafflePlayResponse;
import net.norlario.colmapp.model.dto.RaffleRequest;
import net.norlario.colmapp.model.dto.RaffleResponse;
import net.norlario.colmapp.model.dto.RaffleSingleResponse;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.address.AddressUtility;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.norlario.colmapp.view.benefits.RaffleDetailActivity;

import retrofit2.Call;
import retrofit2.Response;

public class RafflePresenter extends Presenter<RaffleDetailActivity> {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Get Valid Orders of the Customer
     */
    public void getRaffleValidOrders(String raffleid, final ColmappCallBack<Boolean> callback) {
        // Loads the orders usable for raffle raffleid into BenefitUtility's valid-order list. The
        // callback gets true for any successful HTTP status, even when the code does not match
        // CODE_200, and false on an error status or a network failure.
        WebServiceClient.getInstance().getColmappService().getRaffleOrders(raffleid).enqueue(new TokenRefresherCallback<BaseResponse<RaffleOrdersResponse>>() {
            @Override
            public void onResponseCompleted(Call<BaseResponse<RaffleOrdersResponse>> call, Response<BaseResponse<RaffleOrdersResponse>> response, String message) {
                // Retrofit leaves errorBody null only for 2xx responses, so this branch handles
                // HTTP success and the else branch handles error statuses.
                if (response.errorBody() == null) {
                    if (BaseResponse.CODE_200.equals(response.code())) {
                        // When the server reports the orders as not loaded, the previously stored
                        // valid orders are left as they were, not cleared.
                        if (response.body().getData().isOrdersloaded()) {
                            BenefitUtility.setValidOrders(response.body().getData().getOrders());
                        }
                        callback.onReady(true);
                    } else {
                        // response.message() is the HTTP reason phrase, not a message from the
                        // body; the callback still reports true, so the caller carries on.
                        UIUtility.showAlertWithoutTheme(getActivity(), response.message(), "Información");
                        callback.onReady(true);
                    }
                } else {
                    try {
                        // The error body stream is read once here; if reading it throws
                        // IOException, the exception is recorded, no alert is shown, and the
                        // callback below still gets false.
                        BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                        UIUtility.showAlertWithoutTheme(getActivity(), null, baseResponse.getMessage(), "Información");
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    callback.onReady(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RaffleOrdersResponse>> call, Throwable t) {
                // Network or conversion failures show no alert; they are only logged and recorded
                // before false is reported.
                t.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onReady(false);
            }
        });

    }


    /**
     * Get a single RAFFLE by its id and update it in the stored list
     */
    public void getRafflebyId(int id, final ColmappCallBack<Boolean> callback) {
        // Fetches the one raffle with this id and merges it into the stored raffle list via
        // BenefitUtility.UpdateRaffleById; the id is sent as its decimal string, e.g. 42 becomes
        // "42".
        WebServiceClient.getInstance().getColmappService().getRaffle(String.valueOf(id)).enqueue(new TokenRefresherCallback<BaseResponse<RaffleSingleResponse>>() {
            @Override
            public void onResponseCompleted(Call<BaseResponse<RaffleSingleResponse>> call, Response<BaseResponse<RaffleSingleResponse>> response, String message) {
                if (response.errorBody() == null) {
                    if (BaseResponse.CODE_200.equals(response.code())) {
                        // Only a successful status whose code matches CODE_200 and whose data has
                        // the loaded flag set yields true; every other path reports false.
                        if (response.body().getData().isRafflesloaded()) {
                            BenefitUtility.UpdateRaffleById(response.body().getData().getRaffles(),id);
                            callback.onReady(true);
                        } else {
                            UIUtility.showAlertWithoutTheme(getActivity(), response.message(), "Información");
                            callback.onReady(false);
                        }
                    } else {
                        UIUtility.showAlertWithoutTheme(getActivity(), response.message(), "Información");
                        callback.onReady(false);
                    }
                } else {
                    try {
                        // Unlike getRaffleValidOrders, each branch here calls the callback itself,
                        // so exactly one onReady runs per response.
                        BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                        UIUtility.showAlertWithoutTheme(getActivity(), null, baseResponse.getMessage(), "Información");
                        callback.onReady(false);
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.onReady(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RaffleSingleResponse>> call, Throwable t) {
                t.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onReady(false);
            }
        });

    }


    /**
     * Get All RAFFLES
     */
    public void getRaffles(final ColmappCallBack<Boolean> callback) {
        AddressUtility.getInstance().getDefaultAddress();

        // On success the whole stored raffle list is replaced with the server's list. When the
        // server reports raffles as not loaded, the callback gets false with no alert, so the
        // caller has to handle that state itself.
        WebServiceClient.getInstance().getColmappService().getRaffles().enqueue(new TokenRefresherCallback<BaseResponse<RaffleResponse>>() {
            @Override
            public void onResponseCompleted(Call<BaseResponse<RaffleResponse>> call, Response<BaseResponse<RaffleResponse>> response, String message) {
                if (response.errorBody() == null) {
                    if (BaseResponse.CODE_200.equals(response.code())) {
                        if (response.body().getData().isRafflesloaded()) {
                            BenefitUtility.setRaffleList(response.body().getData().getRaffles());
                            callback.onReady(true);
                        } else {
                            callback.onReady(false);
                        }
                    } else {
                        UIUtility.showAlertWithoutTheme(getActivity(), response.message(), "Información");
                        callback.onReady(false);
                    }
                } else {
                    try {
                        BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                        UIUtility.showAlertWithoutTheme(getActivity(), null, baseResponse.getMessage(), "Información");
                        callback.onReady(false);
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.onReady(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RaffleResponse>> call, Throwable t) {
                t.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(t);
                callback.onReady(false);
            }
        });
    }


    /**
     * Save RAFFLE PLAYS
     */
    public void playRaffle(Integer raffleid, List<Integer> orderids, final ColmappCallBack<Boolean> callback) {
        // Builds the play request from the raffle id and the order ids chosen to enter it; the
        // list is set as given, so an empty list is sent as empty.
        RaffleRequest raffleRequest = new RaffleRequest();
        raffleRequest.setOrders(orderids);
        raffleRequest.setRaffleid(raffleid);

        // The play request is sent wrapped in a BaseRequest envelope.
        BaseRequest<RaffleRequest> req_raffleplay = new BaseRequest<>(raffleRequest);
        WebServiceClient.getInstance().getColmappService().createRaffleplay(req_raffleplay)
                .enqueue(new TokenRefresherCallback<BaseResponse<RafflePlayResponse>>() {
                    @Override
                    public void onResponseCompleted(Call<BaseResponse<RafflePlayResponse>> call, Response<BaseResponse<RafflePlayResponse>> response, String message) {

                        // Any 2xx status counts as success here, with no CODE_200 check. The
                        // server's message is shown, and the caller is not notified until the
                        // alert's callback runs.
                        if (response.errorBody() == null) {
                            UIUtility.showAlertWithoutTheme(getActivity(),
                                    response.body().getMessage(),
                                    "Informacion",
                                    new Callback() {
                                        @Override
                                        public void execute(Map<String, Object> params) {
                                            // Clears the stored valid orders before refetching the
                                            // raffle, so anything reading them sees an empty list
                                            // until getRaffleValidOrders runs again. The outer
                                            // callback gets true whatever the refetch reports.
                                            BenefitUtility.getValidOrders().clear();
                                            // raffleid is unboxed to int for getRafflebyId, so it
                                            // must be non-null.
                                            getRafflebyId(raffleid, new ColmappCallBack<Boolean>() {
                                                @Override
                                                public void onReady(Boolean success) {
                                                    callback.onReady(true);
                                                }
                                            });
                                        }
                                    });

                        } else {
                            try {
                                BaseResponse baseResponse = Utility.parseError(response.errorBody().string());
                                UIUtility.showAlertWithoutTheme(getActivity(), null, baseResponse.getMessage(), "Información");
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            // An error status reports false whether or not the error body could be
                            // read.
                            callback.onReady(false);
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseResponse<RafflePlayResponse>> call, Throwable t) {
                        t.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(t);
                        callback.onReady(false);
                    }
                });

    }


}
