/*
 * Connects the three views of the subcategory layout to fields of SubCategoryActivity, and clears
 * them again in unbind. A view that is missing or has the wrong type throws during construction.
 */
package net.norlario.colmapp.view.benefits;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class SubCategoryActivity_ViewBinding implements Unbinder {
  private SubCategoryActivity target;

  /**
   * Uses the decor view as search root, so it needs a content view already set.
   */
  public SubCategoryActivity_ViewBinding(SubCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubCategoryActivity_ViewBinding(SubCategoryActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.subCategoryList, "field 'list'", RecyclerView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'back'", ImageButton.class);
    target.tittle = Utils.findRequiredViewAsType(source, R.id.tittle, "field 'tittle'", TextView.class);
  }

  @Override
  public void unbind() {
    SubCategoryActivity target = this.target;
    // Only the first unbind succeeds, since it clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.back = null;
    target.tittle = null;
  }
}
