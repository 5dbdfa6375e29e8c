/*
 * Holds the three text views of one row in a product-benefits history list and fills them from a
 * Product.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Product;

public class ProductHistoricalBenefitsViewHolder extends RecyclerView.ViewHolder {

    private TextView productNameTextView;
    private TextView pointsUsedTextView;
    private TextView quantityTextView;

    public ProductHistoricalBenefitsViewHolder(View itemView) {
        super(itemView);

        productNameTextView = itemView.findViewById(R.id.productNameTextView);
        pointsUsedTextView = itemView.findViewById(R.id.pointsUsedTextView);
        quantityTextView = itemView.findViewById(R.id.quantityTextView);
    }

    /**
     * Name and points used go straight into their views, while the integer quantity is turned into
     * text with String.valueOf first.
     */
    public void bindElement(Product product) {
        productNameTextView.setText(product.getName());
        pointsUsedTextView.setText(product.getPointsUsed());
        quantityTextView.setText(String.valueOf(product.getQty()));
    }
}
