/*
 * Binds one line of an order summary: the quantity, the name with an optional temperature, and a
 * price in currency or in points.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappPreferences;

public class OrderProductViewHolder extends RecyclerView.ViewHolder {

    private TextView quantityTextView;
    private TextView productName;
    private TextView productPrice;

    public OrderProductViewHolder(View itemView) {
        super(itemView);
        quantityTextView = (TextView) itemView.findViewById(R.id.quantityTextView);
        productName = (TextView) itemView.findViewById(R.id.productName);
        productPrice = (TextView) itemView.findViewById(R.id.productPrice);
    }

    public void bindElement(Product item, boolean usePoints) {
        quantityTextView.setText(String.valueOf(item.getQty()));

        String temperature = item.getTemperature();
        // A null or empty temperature leaves the name alone. Otherwise the temperature follows the
        // name after a space, so Latte and Hot give Latte Hot.
        if (temperature != null && !temperature.equals("")) {
            productName.setText(item.getName() + " " + item.getTemperature());
        } else {
            productName.setText(item.getName());
        }

        if (!usePoints){
            // The price is the currency prefix, the price's string form and a literal 0, so a
            // price printed as 4.5 reads as the currency followed by 4.50.
            productPrice.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf(item.getPrice())).concat("0"));
        } else {
            // In points mode the text is getPointsUsed followed by POINTS_SUFFIX; getPointsUsed
            // must be non-null, or concat throws.
            productPrice.setText(item.getPointsUsed().concat(ColmappPreferences.POINTS_SUFFIX.getProperty()));
        }
    }
}
