/*
 * Binds the store selection screen. The stores RecyclerView, the toolbar title and two empty-state
 * texts are looked up optionally. The back button is required; it is both stored in the activity
 * and given a click listener that calls clickBackButton. unbind nulls the fields and detaches that
 * listener.
 */
package net.norlario.colmapp.clean.features.changestore;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class ChangeStoreActivity_ViewBinding implements Unbinder {
  private ChangeStoreActivity target;

  private View backButtonView;

  public ChangeStoreActivity_ViewBinding(ChangeStoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangeStoreActivity_ViewBinding(final ChangeStoreActivity target, View source) {
    this.target = target;

    View view;
    target.storesRecyclerView = Utils.findOptionalViewAsType(source, R.id.storeList, "field 'storesRecyclerView'", RecyclerView.class);
    target.toolBarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolBarTitle'", TextView.class);
    target.noStores = Utils.findOptionalViewAsType(source, R.id.noStoretext, "field 'noStores'", TextView.class);
    // The same required view serves as both the field and the click target. A missing id throws
    // here, and castView throws IllegalStateException if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'clickBackButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackButton();
      }
    });
    target.noCreditCardStoresText = Utils.findOptionalViewAsType(source, R.id.textNoCreditCardStores, "field 'noCreditCardStoresText'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeStoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storesRecyclerView = null;
    target.toolBarTitle = null;
    target.noStores = null;
    target.backButton = null;
    target.noCreditCardStoresText = null;

    // backButtonView is kept separately because target.backButton was already nulled above.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
