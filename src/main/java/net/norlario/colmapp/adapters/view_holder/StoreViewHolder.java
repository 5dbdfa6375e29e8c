/*
 * Binds one store row in a store picker list: it shows the store's name and a price label, and
 * returns the store to the calling screen when the row is tapped. The price label shows the
 * currency and cost, is empty when there is no positive cost, and shows "No Disponible" when the
 * store is unavailable or closed. Tapping the row passes the store back as the activity result and
 * finishes the activity, so the holder's context must be an Activity.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.storelist.StoreListActivity;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.location.LocationUtility;

public class StoreViewHolder extends AbstractViewHolder<Colmado> {

    private TextView                storeName;
    private TextView                storePrice;
    private ConstraintLayout        storeItemContainerLayout;

    public StoreViewHolder(Context context, View itemView) {
        super(context, itemView);

        this.storeName = itemView.findViewById(R.id.storeName);
        this.storePrice = itemView.findViewById(R.id.storeTotalPrice);
        this.storeItemContainerLayout = itemView.findViewById(R.id.storeItemContainerLayout);
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final Colmado store) {

        storeName.setText(store.getName());

        // For a positive cost the label has two lines, the currency property and then the cost:
        // cost 50.0 shows the currency and "50.0" below it. A null or zero cost leaves the label
        // empty.
        if(store.getCost() != null && store.getCost() > 0.0) {
            storePrice.setText(ColmappPreferences.CURRENCY.getProperty().concat("\n").concat(String.valueOf(store.getCost())));
        } else {
            storePrice.setText("");
        }


        // This runs after the price is set and replaces it, so an unavailable or closed store
        // never shows a cost, whatever its value.
        if(!store.isAvailability_status() || !store.is_store_open()) {
            storePrice.setText("No Disponible");
        }

        try {
            Location storeLocation = new Location("");
            storeLocation.setLatitude(Double.parseDouble(store.getLatitude()));
            storeLocation.setLongitude(Double.parseDouble(store.getLongtitude()));

            Location location = new Location("");

            double usrLocationLatitude;
            double usrLocationLongitude;

            if(LocationUtility.getSelectedAddress() != null) {

                usrLocationLatitude = Double.parseDouble(LocationUtility.getSelectedAddress().getLatitude());
                usrLocationLongitude = Double.parseDouble(LocationUtility.getSelectedAddress().getLongitude());

            } else if (LocationUtility.getCurrentLocation() != null) {

                usrLocationLatitude = LocationUtility.getCurrentLocation().getLatitude();
                usrLocationLongitude = LocationUtility.getCurrentLocation().getLongitude();

            }  else {

                Location defLocation = LocationUtility.getDefaultLocation();

                usrLocationLatitude = defLocation.getLatitude();
                usrLocationLongitude = defLocation.getLongitude();
            }

            location.setLatitude(usrLocationLatitude);
            location.setLongitude(usrLocationLongitude);

        } catch (Exception e) {
        }

        this.storeItemContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEventUtility.logSelectStore(store, false);
                Intent intent = new Intent();
                // The store is marked selected before it goes into the intent, so the receiver
                // gets it already selected.
                store.setSelected(true);
                intent.putExtra("store", store);
                Activity activity = ((Activity) context);
                // PICK_STORE_REQUEST_CODE is passed as the result code, so the caller has to
                // compare the result code against that constant, not against RESULT_OK.
                activity.setResult(StoreListActivity.PICK_STORE_REQUEST_CODE, intent);
                activity.finish();
            }
        });
    }
}
