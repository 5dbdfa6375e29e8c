/*
 * Shows a dialog, built from a layout the caller passes in, that offers a choice between in-store
 * check-in and continuing with delivery. The close icon and the optional continue-delivery button
 * both lead to closeDialogAndBackToDelivery. That method sends a local store-state broadcast and
 * returns a MainActivity host to delivery mode. The in-store button logs the choice, dismisses the
 * dialog and opens the check-in stores through DeprecatedHomeOperations.
 */
package net.norlario.colmapp.utils.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.main.DeprecatedHomeOperations;
import net.norlario.colmapp.clean.features.main.MainActivity;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.store.StoreState;

public class CheckinModal extends Dialog {
    /**
     * Host activity, passed to the check-in store loader and tested for MainActivity when the
     * dialog returns to delivery.
     */
    private Activity activity;
    private int layout;

    public CheckinModal(Activity activity, int layout) {
        super(activity);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside and the back button cannot dismiss the dialog, so it closes only through
        // the handlers wired below.
        this.setCancelable(false);
        this.setContentView(layout);

        // The layout must contain the close icon and the customerInStore button, because both get
        // listeners without a null check; the continue-delivery button may be absent.
        ImageView close = (ImageView)findViewById(R.id.modal_coming_soon_close);
        Button loadCheckinStores = findViewById(R.id.customerInStore);
        Button continueDelivery = findViewById(R.id.buttonContinueDelivery);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });

        loadCheckinStores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainAction();
            }
        });

        if (continueDelivery != null) {
            continueDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSecondaryAction();
                }
            });
        }
    }

    public void onClose() {
        closeDialogAndBackToDelivery();
    }

    public void onMainAction() {
        LogEventUtility.logEventWithStoreState(
                "Go to Checkin",
                StoreState.StoreStateEnum.CHECKIN
        );

        // Unlike the close and delivery paths, this one sends no store-state broadcast and does
        // not call switchBackToDeliveryMode.
        this.dismiss();
        DeprecatedHomeOperations.INSTANCE.loadCheckinStores(activity);
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.CHECKIN);
    }

    public void onSecondaryAction() {
        LogEventUtility.logEventWithStoreState(
                "Go to Delivery",
                StoreState.StoreStateEnum.ALL_STORES
        );

        closeDialogAndBackToDelivery();
    }

    /**
     * The broadcast goes out first, then a MainActivity host switches back to delivery mode; any
     * other host gets only the broadcast and the dismissal.
     */
    private void closeDialogAndBackToDelivery() {
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(
                        new Intent(
                                ColmappPreferences.STORE_STATE_CHANGE.getProperty()
                        )
                );

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.switchBackToDeliveryMode();
        }

        this.dismiss();
    }
}
