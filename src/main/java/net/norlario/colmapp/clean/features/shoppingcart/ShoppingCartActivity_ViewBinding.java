/*
 * Binds the shopping cart activity's view fields to views found by id under a root view, and
 * clears them again on unbind. The constructor fills each field through Butterknife's
 * findOptionalViewAsType. That call leaves a field null when the layout has no view with that id,
 * and fails with an error naming the field when the view found is of another type. unbind sets
 * every field it bound back to null and may run only once. The target reference being non-null is
 * what marks the binding as live.
 */
package net.norlario.colmapp.clean.features.shoppingcart;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import net.norlario.colmapp.R;

public final class ShoppingCartActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is how a second unbind is detected.
   */
  private ShoppingCartActivity target;

  /**
   * Searches the window's decor view, so any view in the activity's window can be found. Call it
   * after the content view is set, or each lookup finds nothing and its field stays null.
   */
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup stands alone, so their order does not matter. A missing id does not stop the
   * binding; it just leaves that field null, so the activity must check these fields before use.
   */
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target, View source) {
    this.target = target;

    // The title and back_button ids are also bound by the SMS code and store list bindings, so one
    // id can back fields in several screens.
    target.toolBarTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'toolBarTitle'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.back_button, "field 'backButton'", ImageButton.class);
    target.shoppingCartPaymentArrowDown = Utils.findOptionalViewAsType(source, R.id.shoppingCartPaymentArrowDown, "field 'shoppingCartPaymentArrowDown'", LinearLayout.class);
    target.shoppingCartPromotionArrowDown = Utils.findOptionalViewAsType(source, R.id.shoppingCartPromotionArrowDown, "field 'shoppingCartPromotionArrowDown'", LinearLayout.class);
    target.shoppingCartProductsList = Utils.findOptionalViewAsType(source, R.id.shoppingCartProductsList, "field 'shoppingCartProductsList'", RecyclerView.class);
    target.addressInstructionsEditText = Utils.findOptionalViewAsType(source, R.id.addressInstructionsEditText, "field 'addressInstructionsEditText'", EditText.class);
    target.confirmOrderButton = Utils.findOptionalViewAsType(source, R.id.confirm_order_button, "field 'confirmOrderButton'", Button.class);
    target.orderTotalButton = Utils.findOptionalViewAsType(source, R.id.order_total_button, "field 'orderTotalButton'", Button.class);
    target.addressContainerLabel = Utils.findOptionalViewAsType(source, R.id.addressContainerLabel, "field 'addressContainerLabel'", TextView.class);
    target.addressLabel = Utils.findOptionalViewAsType(source, R.id.addressLabel, "field 'addressLabel'", TextView.class);
    target.addressDescription = Utils.findOptionalViewAsType(source, R.id.addressDescription, "field 'addressDescription'", TextView.class);
    target.paymentMethodTextView = Utils.findOptionalViewAsType(source, R.id.paymentMethodTextView, "field 'paymentMethodTextView'", TextView.class);
    target.changeForEditText = Utils.findOptionalViewAsType(source, R.id.changeForEditText, "field 'changeForEditText'", EditText.class);
    target.changeForContainer = Utils.findOptionalViewAsType(source, R.id.changeForContainer, "field 'changeForContainer'", ConstraintLayout.class);
    target.imgEditAddress = Utils.findOptionalViewAsType(source, R.id.imgEditAddress, "field 'imgEditAddress'", ImageView.class);
    target.addressInstructionsLayout = Utils.findOptionalViewAsType(source, R.id.addressInstructionsLayout, "field 'addressInstructionsLayout'", TextInputLayout.class);
    // From here on several field names differ from their ids, for example cardType is bound from
    // tvCardType. The quoted description carries the field name, which is what an error message
    // shows.
    target.cardType = Utils.findOptionalViewAsType(source, R.id.tvCardType, "field 'cardType'", TextView.class);
    target.cardOwner = Utils.findOptionalViewAsType(source, R.id.tvCardOwner, "field 'cardOwner'", TextView.class);
    target.brandLogo = Utils.findOptionalViewAsType(source, R.id.ivBrandLogo, "field 'brandLogo'", ImageView.class);
    target.cardExpiration = Utils.findOptionalViewAsType(source, R.id.tvCardExpiration, "field 'cardExpiration'", TextView.class);
    target.cardStatus = Utils.findOptionalViewAsType(source, R.id.tvCardStatus, "field 'cardStatus'", TextView.class);
    target.lastFour = Utils.findOptionalViewAsType(source, R.id.tvLastFour, "field 'lastFour'", TextView.class);
    target.goToCreditCardsButton = Utils.findOptionalViewAsType(source, R.id.btnGoToCreditCards, "field 'goToCreditCardsButton'", ImageButton.class);
    target.savedCreditCardView = Utils.findOptionalViewAsType(source, R.id.savedCreditCardView, "field 'savedCreditCardView'", ConstraintLayout.class);
    target.noSavedCreditCardText = Utils.findOptionalViewAsType(source, R.id.noSavedCreditCardText, "field 'noSavedCreditCardText'", TextView.class);
    // The view must be an AppCompatTextView or a subclass of it; a plain TextView under this id
    // would fail the type check.
    target.paymentMethodStatusText = Utils.findOptionalViewAsType(source, R.id.tvPaymentMethodStatus, "field 'paymentMethodStatusText'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local first so the instance field can be cleared before the view fields are.
    ShoppingCartActivity target = this.target;
    // A second unbind, or one after clearing, throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity holding its views once unbound; any code that
    // reads these fields afterwards gets null.
    target.toolBarTitle = null;
    target.backButton = null;
    target.shoppingCartPaymentArrowDown = null;
    target.shoppingCartPromotionArrowDown = null;
    target.shoppingCartProductsList = null;
    target.addressInstructionsEditText = null;
    target.confirmOrderButton = null;
    target.orderTotalButton = null;
    target.addressContainerLabel = null;
    target.addressLabel = null;
    target.addressDescription = null;
    target.paymentMethodTextView = null;
    target.changeForEditText = null;
    target.changeForContainer = null;
    target.imgEditAddress = null;
    target.addressInstructionsLayout = null;
    target.cardType = null;
    target.cardOwner = null;
    target.brandLogo = null;
    target.cardExpiration = null;
    target.cardStatus = null;
    target.lastFour = null;
    target.goToCreditCardsButton = null;
    target.savedCreditCardView = null;
    target.noSavedCreditCardText = null;
    target.paymentMethodStatusText = null;
  }
}
