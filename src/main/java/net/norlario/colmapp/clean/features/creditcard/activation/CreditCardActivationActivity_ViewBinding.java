/*
 * Fills the credit card activation screen's fields with the toolbar title and the saved card's
 * details: type, owner, brand logo, expiry, status and last four digits. It also binds the cancel,
 * confirm and activate later buttons, the activation code input, and the containers for the saved
 * card, the activation content and the progress indicator. Every lookup is optional, so an id
 * absent from the layout leaves its field null. No click listeners are attached here. unbind
 * clears all fifteen fields and may be called only once.
 */
package net.norlario.colmapp.clean.features.creditcard.activation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class CreditCardActivationActivity_ViewBinding implements Unbinder {
  private CreditCardActivationActivity target;

  public CreditCardActivationActivity_ViewBinding(CreditCardActivationActivity target) {
    // Because the root is the decor view, the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CreditCardActivationActivity_ViewBinding(CreditCardActivationActivity target, View source) {
    this.target = target;

    // The title uses a literal numeric id rather than an R.id constant; the lookup itself behaves
    // like the others and returns null when no view has that id.
    target.toolBarTitle = Utils.findOptionalViewAsType(source, 2131363328, "field 'toolBarTitle'", TextView.class);
    target.cardType = Utils.findOptionalViewAsType(source, R.id.tvCardType, "field 'cardType'", TextView.class);
    target.cardOwner = Utils.findOptionalViewAsType(source, R.id.tvCardOwner, "field 'cardOwner'", TextView.class);
    target.brandLogo = Utils.findOptionalViewAsType(source, R.id.ivBrandLogo, "field 'brandLogo'", ImageView.class);
    target.cardExpiration = Utils.findOptionalViewAsType(source, R.id.tvCardExpiration, "field 'cardExpiration'", TextView.class);
    target.cardStatus = Utils.findOptionalViewAsType(source, R.id.tvCardStatus, "field 'cardStatus'", TextView.class);
    target.lastFour = Utils.findOptionalViewAsType(source, R.id.tvLastFour, "field 'lastFour'", TextView.class);
    // The three buttons are bound as plain fields only; this binder sets no listener on them, so
    // unbind has none to remove.
    target.cancelButton = Utils.findOptionalViewAsType(source, R.id.btnCancel, "field 'cancelButton'", Button.class);
    target.confirmButton = Utils.findOptionalViewAsType(source, R.id.btnConfirm, "field 'confirmButton'", Button.class);
    target.activateLaterButton = Utils.findOptionalViewAsType(source, R.id.btnActivateLater, "field 'activateLaterButton'", Button.class);
    target.activationCodeEditText = Utils.findOptionalViewAsType(source, R.id.etActivationCode, "field 'activationCodeEditText'", EditText.class);
    target.savedCreditCardContainer = Utils.findOptionalViewAsType(source, R.id.saved_credit_card_container, "field 'savedCreditCardContainer'", CardView.class);
    target.activationContentTextView = Utils.findOptionalViewAsType(source, R.id.tvActivationContent, "field 'activationContentTextView'", TextView.class);
    target.activationContainer = Utils.findOptionalViewAsType(source, R.id.containerActivation, "field 'activationContainer'", ConstraintLayout.class);
    target.progressBarContainer = Utils.findOptionalViewAsType(source, R.id.containerProgress, "field 'progressBarContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CreditCardActivationActivity target = this.target;
    // Throws on a repeated unbind because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolBarTitle = null;
    target.cardType = null;
    target.cardOwner = null;
    target.brandLogo = null;
    target.cardExpiration = null;
    target.cardStatus = null;
    target.lastFour = null;
    target.cancelButton = null;
    target.confirmButton = null;
    target.activateLaterButton = null;
    target.activationCodeEditText = null;
    target.savedCreditCardContainer = null;
    target.activationContentTextView = null;
    target.activationContainer = null;
    target.progressBarContainer = null;
  }
}
