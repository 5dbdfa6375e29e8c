/*
 * Finds the address list screen's toolbar title, back button and RecyclerView under a root view
 * and assigns them to the activity, then nulls them again on unbind. Each lookup is optional,
 * leaving a field null when its id is absent.
 */
package net.norlario.colmapp.clean.features.addresslist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class AddressListActivity_ViewBinding implements Unbinder {
  private AddressListActivity target;

  public AddressListActivity_ViewBinding(AddressListActivity target) {
    // Searches the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AddressListActivity_ViewBinding(AddressListActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.addressList = Utils.findOptionalViewAsType(source, R.id.addressList, "field 'addressList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddressListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.backButton = null;
    target.addressList = null;
  }
}
