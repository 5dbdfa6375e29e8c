/*
 * Binds the add/edit address screen by finding each view under the given root and assigning it to
 * a field of the activity. These views run from the toolbar and save button to the address text
 * fields and the bottom sheet form container. All lookups are optional and return null when the id
 * is absent, so the activity must tolerate null fields; a view of an unexpected class throws
 * IllegalStateException. unbind reverses the work by nulling each field, so the activity no longer
 * references its views.
 */
package net.norlario.colmapp.clean.features.addeditaddress;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class AddEditAddressActivity_ViewBinding implements Unbinder {
  private AddEditAddressActivity target;

  public AddEditAddressActivity_ViewBinding(AddEditAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source view may be any root that contains these ids; the single-argument constructor
   * passes the decor view.
   */
  public AddEditAddressActivity_ViewBinding(AddEditAddressActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.saveButton = Utils.findOptionalViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
    target.addAddressScrollView = Utils.findOptionalViewAsType(source, R.id.addAddressScrollView, "field 'addAddressScrollView'", ScrollView.class);
    target.streetAddress = Utils.findOptionalViewAsType(source, R.id.streetAddress, "field 'streetAddress'", EditText.class);
    target.helpButtonLabelName = Utils.findOptionalViewAsType(source, R.id.helpButtonLabelName, "field 'helpButtonLabelName'", ImageButton.class);
    target.labelName = Utils.findOptionalViewAsType(source, R.id.labelName, "field 'labelName'", EditText.class);
    target.editAddressName = Utils.findOptionalViewAsType(source, R.id.editAddressName, "field 'editAddressName'", EditText.class);
    target.deliveryHint = Utils.findOptionalViewAsType(source, R.id.deliveryHint, "field 'deliveryHint'", EditText.class);
    target.bottomSheetView = Utils.findOptionalViewAsType(source, R.id.bottomSheetAddressForm, "field 'bottomSheetView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    AddEditAddressActivity target = this.target;
    // Guards against a second unbind, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so a field added to one list must also
    // be added to the other.
    target.toolbarTitle = null;
    target.backButton = null;
    target.saveButton = null;
    target.addAddressScrollView = null;
    target.streetAddress = null;
    target.helpButtonLabelName = null;
    target.labelName = null;
    target.editAddressName = null;
    target.deliveryHint = null;
    target.bottomSheetView = null;
  }
}
