/*
 * Binds the saved-credit-cards activity's view fields to views found by id under a source view,
 * and clears them again on unbind. The constructor writes each lookup result straight into the
 * activity's fields. Unbind sets every one of those fields back to null. One instance serves a
 * single bind and unbind cycle, and a second unbind throws.
 */
package net.norlario.colmapp.clean.features.creditcard.savedcreditcards;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class SavedCreditCardsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  private SavedCreditCardsActivity target;

  public SavedCreditCardsActivity_ViewBinding(SavedCreditCardsActivity target) {
    // Searches the window's decor view, so views appear only once the activity's content view is
    // set. Lookups made earlier leave the fields null.
    this(target, target.getWindow().getDecorView());
  }

  public SavedCreditCardsActivity_ViewBinding(SavedCreditCardsActivity target, View source) {
    this.target = target;

    // Each lookup is optional: an id missing from the layout yields null instead of an exception.
    // A view of another type fails the cast and raises an error that carries the quoted field
    // description.
    target.creditCardsContainer = Utils.findOptionalViewAsType(source, R.id.activity_container, "field 'creditCardsContainer'", LinearLayout.class);
    target.progressBarContainer = Utils.findOptionalViewAsType(source, R.id.progress_bar_container, "field 'progressBarContainer'", LinearLayout.class);
    target.noCreditCardsContainer = Utils.findOptionalViewAsType(source, R.id.no_credit_card_container, "field 'noCreditCardsContainer'", LinearLayout.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.toolBarTitle = Utils.findOptionalViewAsType(source, R.id.toolbarTitle, "field 'toolBarTitle'", TextView.class);
    target.savedCreditCardsRecyclerView = Utils.findOptionalViewAsType(source, R.id.savedCrediCardsRecyclerView, "field 'savedCreditCardsRecyclerView'", RecyclerView.class);
    target.addCreditCardButton = Utils.findOptionalViewAsType(source, R.id.addCreditCardButton, "field 'addCreditCardButton'", Button.class);
    target.confirmPaymentMethodButton = Utils.findOptionalViewAsType(source, R.id.confirmPaymentMethodButton, "field 'confirmPaymentMethodButton'", Button.class);
  }

  @Override
  public void unbind() {
    SavedCreditCardsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.creditCardsContainer = null;
    target.progressBarContainer = null;
    target.noCreditCardsContainer = null;
    target.backButton = null;
    target.toolBarTitle = null;
    target.savedCreditCardsRecyclerView = null;
    target.addCreditCardButton = null;
    target.confirmPaymentMethodButton = null;
  }
}
