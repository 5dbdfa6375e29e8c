/*
 * Binds a product row of the check-in cart detail: an image loaded through AQuery, the name, the
 * description and a currency price.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappPreferences;

public class DetailCartCheckinViewHolder extends RecyclerView.ViewHolder {


    private ImageView productImage;
    private TextView productName;
    private TextView productDescription;
    private TextView productPrice;


    public DetailCartCheckinViewHolder(View itemView) {
        super(itemView);

        productImage = (ImageView) itemView.findViewById(R.id.productImage);
        productName = (TextView) itemView.findViewById(R.id.productName);
        productDescription = (TextView) itemView.findViewById(R.id.productDescription);
        productPrice = (TextView) itemView.findViewById(R.id.productPrice);
    }


    public void bindElement(Product product, AQuery aq) {
        // AQuery's image call with memory and file caching both on, a target width of 200 pixels
        // for downsampling, and 0 as the fallback resource, meaning none.
        aq.id(productImage).image(product.getImagex400(), true, true, 200, 0);
        productName.setText(product.getName());
        // The price is the CURRENCY property, then String.valueOf of the price, then a literal 0.
        // A price printed as 12.5 shows as the currency followed by 12.50.
        productPrice.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf(product.getPrice())).concat("0"));
        productDescription.setText(product.getDescription());
    }
}
