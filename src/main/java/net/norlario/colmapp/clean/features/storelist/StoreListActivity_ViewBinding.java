/*
 * Binds the store list activity's list, title and close button to views by id, leaving a field
 * null when its id is absent, and nulls all three on unbind, which may run only once.
 */
package net.norlario.colmapp.clean.features.storelist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class StoreListActivity_ViewBinding implements Unbinder {
  private StoreListActivity target;

  public StoreListActivity_ViewBinding(StoreListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StoreListActivity_ViewBinding(StoreListActivity target, View source) {
    this.target = target;

    target.storeList = Utils.findOptionalViewAsType(source, R.id.storeList, "field 'storeList'", RecyclerView.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The field is named closeButton but is bound from the back_button id, and any error names
    // closeButton.
    target.closeButton = Utils.findOptionalViewAsType(source, R.id.back_button, "field 'closeButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    StoreListActivity target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storeList = null;
    target.title = null;
    target.closeButton = null;
  }
}
