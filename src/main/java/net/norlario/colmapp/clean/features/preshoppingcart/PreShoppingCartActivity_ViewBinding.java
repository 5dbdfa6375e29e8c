/*
 * Binds PreShoppingCartActivity's back button, two suggestion texts, title and store list from the
 * window's view tree into the activity's fields. Unbind clears those references again and can run
 * only once. None of the lookups fail when an id is missing; the field simply stays null.
 */
package net.norlario.colmapp.clean.features.preshoppingcart;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class PreShoppingCartActivity_ViewBinding implements Unbinder {
  private PreShoppingCartActivity target;

  public PreShoppingCartActivity_ViewBinding(PreShoppingCartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreShoppingCartActivity_ViewBinding(PreShoppingCartActivity target, View source) {
    this.target = target;

    // The backButton and titleTextView ids are also bound by other screens, but each binding
    // searches only its own window.
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.suggestText = Utils.findOptionalViewAsType(source, R.id.suggestStoreText, "field 'suggestText'", TextView.class);
    // suggestBtn is bound as a TextView, so any click behaviour has to be set on that TextView.
    target.suggestBtn = Utils.findOptionalViewAsType(source, R.id.suggestStoretext2, "field 'suggestBtn'", TextView.class);
    target.toolBarTitle = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'toolBarTitle'", TextView.class);
    // Only the RecyclerView itself is found here; no adapter or layout manager is set.
    target.preShoppingCartStoresList = Utils.findOptionalViewAsType(source, R.id.preShoppingCartStoresList, "field 'preShoppingCartStoresList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PreShoppingCartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.suggestText = null;
    target.suggestBtn = null;
    target.toolBarTitle = null;
    target.preShoppingCartStoresList = null;
  }
}
