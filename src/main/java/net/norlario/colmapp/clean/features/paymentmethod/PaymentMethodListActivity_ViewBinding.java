/*
 * Binds the payment-method list activity's views by id under a source view. These are the toolbar
 * title and back button, the saved card's type, owner, brand logo, expiration, status and
 * last-four texts, three payment radio buttons, and the confirm and go-to-cards buttons. It also
 * binds the containers for card payment, the saved card and its progress bar, the no-saved-card
 * text and a payment status text. Every lookup is optional, so a layout without the card section
 * leaves those fields null. Unbind clears all of them and throws if run twice.
 */
package net.norlario.colmapp.clean.features.paymentmethod;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class PaymentMethodListActivity_ViewBinding implements Unbinder {
  private PaymentMethodListActivity target;

  public PaymentMethodListActivity_ViewBinding(PaymentMethodListActivity target) {
    // Convenience form for use from the activity itself, searching its decor view. The
    // two-argument form accepts any root view.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentMethodListActivity_ViewBinding(PaymentMethodListActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.cardType = Utils.findOptionalViewAsType(source, R.id.tvCardType, "field 'cardType'", TextView.class);
    target.cardOwner = Utils.findOptionalViewAsType(source, R.id.tvCardOwner, "field 'cardOwner'", TextView.class);
    target.brandLogo = Utils.findOptionalViewAsType(source, R.id.ivBrandLogo, "field 'brandLogo'", ImageView.class);
    target.cardExpiration = Utils.findOptionalViewAsType(source, R.id.tvCardExpiration, "field 'cardExpiration'", TextView.class);
    target.cardStatus = Utils.findOptionalViewAsType(source, R.id.tvCardStatus, "field 'cardStatus'", TextView.class);
    target.lastFour = Utils.findOptionalViewAsType(source, R.id.tvLastFour, "field 'lastFour'", TextView.class);
    target.confirmPaymentMethod = Utils.findOptionalViewAsType(source, R.id.confirmPaymentMethodButton, "field 'confirmPaymentMethod'", Button.class);
    // The three radio buttons are bound separately rather than through a group view, so this
    // binding does nothing to make their selection exclusive.
    target.cashPaymentMethodRadio = Utils.findOptionalViewAsType(source, R.id.cashPaymentMethodRadio, "field 'cashPaymentMethodRadio'", RadioButton.class);
    target.payPalPaymentMethodRadio = Utils.findOptionalViewAsType(source, R.id.payPalPaymentMethodRadio, "field 'payPalPaymentMethodRadio'", RadioButton.class);
    target.cardPaymentMethodRadio = Utils.findOptionalViewAsType(source, R.id.cardPaymentMethodRadio, "field 'cardPaymentMethodRadio'", RadioButton.class);
    target.goToCreditCardsButton = Utils.findOptionalViewAsType(source, R.id.go_to_credit_card_button, "field 'goToCreditCardsButton'", ImageButton.class);
    target.creditCardPaymentContainer = Utils.findOptionalViewAsType(source, R.id.credit_card_payment_container, "field 'creditCardPaymentContainer'", ConstraintLayout.class);
    target.savedCreditCardView = Utils.findOptionalViewAsType(source, R.id.savedCreditCardView, "field 'savedCreditCardView'", ConstraintLayout.class);
    target.creditCardProgressBarContainer = Utils.findOptionalViewAsType(source, R.id.CreditCardProgressBarContainer, "field 'creditCardProgressBarContainer'", LinearLayout.class);
    target.noSavedCreditCardText = Utils.findOptionalViewAsType(source, R.id.noSavedCreditCardText, "field 'noSavedCreditCardText'", TextView.class);
    // Typed as AppCompatTextView rather than TextView, so the view at this id must be that class
    // or a subclass.
    target.paymentMethodStatusText = Utils.findOptionalViewAsType(source, R.id.tvPaymentMethodStatus, "field 'paymentMethodStatusText'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    PaymentMethodListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the check above fail on any later call. The lines below then
    // drop each view reference the constructor assigned, in the same order.
    this.target = null;

    target.toolbarTitle = null;
    target.backButton = null;
    target.cardType = null;
    target.cardOwner = null;
    target.brandLogo = null;
    target.cardExpiration = null;
    target.cardStatus = null;
    target.lastFour = null;
    target.confirmPaymentMethod = null;
    target.cashPaymentMethodRadio = null;
    target.payPalPaymentMethodRadio = null;
    target.cardPaymentMethodRadio = null;
    target.goToCreditCardsButton = null;
    target.creditCardPaymentContainer = null;
    target.savedCreditCardView = null;
    target.creditCardProgressBarContainer = null;
    target.noSavedCreditCardText = null;
    target.paymentMethodStatusText = null;
  }
}
