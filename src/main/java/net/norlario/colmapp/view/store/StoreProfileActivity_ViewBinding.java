/*
 * Connects the annotated view fields of StoreProfileActivity to the views with matching ids, and
 * clears them again later. The one-argument constructor searches from the window's decor view, the
 * other from any given root. Each lookup is required, so a missing id or a view of the wrong type
 * stops construction with an exception that names the field. unbind drops the target and sets
 * every field to null.
 */
package net.norlario.colmapp.view.store;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class StoreProfileActivity_ViewBinding implements Unbinder {
  private StoreProfileActivity target;

  public StoreProfileActivity_ViewBinding(StoreProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StoreProfileActivity_ViewBinding(StoreProfileActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageButton.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.storeName, "field 'storeName'", TextView.class);
    target.storeAddress = Utils.findRequiredViewAsType(source, R.id.storeAddress, "field 'storeAddress'", TextView.class);
    target.storeRating = Utils.findRequiredViewAsType(source, R.id.storeRating, "field 'storeRating'", RatingBar.class);
    target.storePhone = Utils.findRequiredViewAsType(source, R.id.storePhone, "field 'storePhone'", TextView.class);
    target.storeSchedule = Utils.findRequiredViewAsType(source, R.id.storeSchedule, "field 'storeSchedule'", TextView.class);
    target.commentList = Utils.findRequiredViewAsType(source, R.id.commentList, "field 'commentList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreProfileActivity target = this.target;
    // The target field doubles as a flag: null means unbind already ran, so a second call fails
    // here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.backButton = null;
    target.storeName = null;
    target.storeAddress = null;
    target.storeRating = null;
    target.storePhone = null;
    target.storeSchedule = null;
    target.commentList = null;
  }
}
