package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;

/**
 * <p>
 * Viewholder encargado de mostrar el resumen de un producto en el módulo de Pre Shopping Cart
 */
public class PreShoppingCartProductsViewHolder extends AbstractViewHolder<Product> {

  private TextView productName;
  private TextView productQuantity, productTotalPrice;
  // Muestra un punto para indicar si el precio fue modificado
  private View pointPriceChanged;
  private final ColorStateList defaultNameColors, defaultPriceColors;
  private final Typeface defaultNameTypeface, defaultPriceTypeface;

  public PreShoppingCartProductsViewHolder(Context context, View view) {
    super(context, view);
    productName = view.findViewById(R.id.productName);
    productQuantity = view.findViewById(R.id.productQuantity);
    productTotalPrice = view.findViewById(R.id.productTotalPrice);
    pointPriceChanged = view.findViewById(R.id.pointPriceChanged);
    defaultNameColors = productName.getTextColors();
    defaultPriceColors = productTotalPrice.getTextColors();
    defaultNameTypeface = productName.getTypeface();
    defaultPriceTypeface = productTotalPrice.getTypeface();

  }

  /**
   * Muestra cada producto en la celda correspondiente y establece
   * el color y la negrita en caso de que su precio haya cambiado
   * @param adapter adapter que contiene la celda
   * @param product producto a mostrar
   */
  @Override public void bindElement(RecyclerView.Adapter adapter,
      Product product) {
    // Only assigned when the price changed.
    int colorError;
    productName.setText(product.getName());
    productQuantity.setText(String.valueOf(product.getQty()));
    // Shows product.getPrice() converted to double, formatted by ShoppingCartUIUtility.
    productTotalPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice().doubleValue()));

    // El producto cambió su precio
    pointPriceChanged.setVisibility(product.isPriceChanged() ? View.VISIBLE : View.INVISIBLE);

    // Establece el estilo del elemento a negrita
    if (product.isPriceChanged()) {
      // Keeps the current typeface family and only adds bold, for both the name and the price.
      colorError = ContextCompat.getColor(context, R.color.colorYellowStrong);
      productName.setTextColor(colorError);
      productName.setTypeface(productName.getTypeface(), Typeface.BOLD);
      productTotalPrice.setTextColor(colorError);
      productTotalPrice.setTypeface(productTotalPrice.getTypeface(), Typeface.BOLD);
    } else {
      productName.setTextColor(defaultNameColors);
      productName.setTypeface(defaultNameTypeface);
      productTotalPrice.setTextColor(defaultPriceColors);
      productTotalPrice.setTypeface(defaultPriceTypeface);
    }
  }
}
