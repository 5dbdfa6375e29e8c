/*
 * Connects the annotated view fields of SuggestStoreActivity to views in the layout, and clears
 * them again. The short constructor starts the search at the window's decor view; the other
 * accepts any root. Every field is required: if its id is missing or the view has a different
 * type, construction throws with the field's name in the message. closeButton is read from the
 * back_button id as an ImageView. unbind clears the target and each field.
 */
package net.norlario.colmapp.view.store;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class SuggestStoreActivity_ViewBinding implements Unbinder {
  private SuggestStoreActivity target;

  public SuggestStoreActivity_ViewBinding(SuggestStoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SuggestStoreActivity_ViewBinding(SuggestStoreActivity target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'closeButton'", ImageView.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.addressEditText, "field 'addressEditText'", EditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.suggestStoreButton = Utils.findRequiredViewAsType(source, R.id.suggestStoreButton, "field 'suggestStoreButton'", Button.class);
  }

  @Override
  public void unbind() {
    SuggestStoreActivity target = this.target;
    // A null target marks the bindings as already released, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.nameEditText = null;
    target.addressEditText = null;
    target.phoneEditText = null;
    target.emailEditText = null;
    target.toolbarTitle = null;
    target.suggestStoreButton = null;
  }
}
