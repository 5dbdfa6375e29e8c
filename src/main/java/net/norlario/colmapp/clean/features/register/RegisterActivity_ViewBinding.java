/*
 * Connects RegisterActivity's sign-up form to its fields. This covers the name, phone, email and
 * password inputs, the identity radio buttons, the age checkbox, the social buttons and the layout
 * containers. Binding happens once, at construction, against the decor view or a given root.
 * Unbind clears all of them and throws if called again. Each lookup is optional, so the activity
 * has to cope with null fields when the current layout omits an id.
 */
package net.norlario.colmapp.clean.features.register;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view; the activity constructor passes the decor view. Twenty-four fields are
   * bound here, each through an optional lookup, so a layout variant missing some ids does not
   * crash.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.txtUsername = Utils.findOptionalViewAsType(source, R.id.txtUsername, "field 'txtUsername'", TextView.class);
    target.txtLastName = Utils.findOptionalViewAsType(source, R.id.txtLastName, "field 'txtLastName'", TextView.class);
    target.txtEmail = Utils.findOptionalViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.txtPhone = Utils.findOptionalViewAsType(source, R.id.txtPhone, "field 'txtPhone'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'toolbarTitle'", TextView.class);
    target.nameEditText = Utils.findOptionalViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.lastnameEditText = Utils.findOptionalViewAsType(source, R.id.lastnameEditText, "field 'lastnameEditText'", EditText.class);
    target.phoneEditText = Utils.findOptionalViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.helpButton = Utils.findOptionalViewAsType(source, R.id.helpButton, "field 'helpButton'", ImageButton.class);
    // The two radio buttons are separate fields; no RadioGroup is bound here.
    target.socialIdRadio = Utils.findOptionalViewAsType(source, R.id.socialID_radioButton, "field 'socialIdRadio'", RadioButton.class);
    target.passportRadio = Utils.findOptionalViewAsType(source, R.id.password_radiobutton, "field 'passportRadio'", RadioButton.class);
    target.emailEditText = Utils.findOptionalViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.passwordTextView = Utils.findOptionalViewAsType(source, R.id.passwordTextView, "field 'passwordTextView'", EditText.class);
    target.continueRegisterButton = Utils.findOptionalViewAsType(source, R.id.continueRegisterButton, "field 'continueRegisterButton'", Button.class);
    target.confirmPasswordTextView = Utils.findOptionalViewAsType(source, R.id.confirmPasswordTextView, "field 'confirmPasswordTextView'", EditText.class);
    target.ageAcceptLinearLayout = Utils.findOptionalViewAsType(source, R.id.ageAcceptLinearLayout, "field 'ageAcceptLinearLayout'", LinearLayout.class);
    // ageAcceptCheckbox is a real CheckBox, unlike acceptCheckbok below, which is bound as a
    // TextView.
    target.ageAcceptCheckbox = Utils.findOptionalViewAsType(source, R.id.ageAcceptCheckbox, "field 'ageAcceptCheckbox'", CheckBox.class);
    target.facebookButton = Utils.findOptionalViewAsType(source, R.id.facebookButton, "field 'facebookButton'", LinearLayout.class);
    target.googleButton = Utils.findOptionalViewAsType(source, R.id.googleButton, "field 'googleButton'", LinearLayout.class);
    target.passwordLinearLayout = Utils.findOptionalViewAsType(source, R.id.passwordLinearLayout, "field 'passwordLinearLayout'", LinearLayout.class);
    // socialLoginRelativeLayout and identifierTextInputFrameLayout are held as plain containers,
    // for example to change visibility of a whole group.
    target.socialLoginRelativeLayout = Utils.findOptionalViewAsType(source, R.id.socialLoginRelativeLayout, "field 'socialLoginRelativeLayout'", RelativeLayout.class);
    target.acceptCheckbok = Utils.findOptionalViewAsType(source, R.id.acceptCheckbok, "field 'acceptCheckbok'", TextView.class);
    target.identifierTextInputFrameLayout = Utils.findOptionalViewAsType(source, R.id.identifier_input_framelayout, "field 'identifierTextInputFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local keeps the activity reachable for clearing its fields after this.target is
    // nulled.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must mirror the constructor's list. A field added there but not here keeps its
    // view after unbind.
    target.txtUsername = null;
    target.txtLastName = null;
    target.txtEmail = null;
    target.txtPhone = null;
    target.backButton = null;
    target.toolbarTitle = null;
    target.nameEditText = null;
    target.lastnameEditText = null;
    target.phoneEditText = null;
    target.helpButton = null;
    target.socialIdRadio = null;
    target.passportRadio = null;
    target.emailEditText = null;
    target.passwordTextView = null;
    target.continueRegisterButton = null;
    target.confirmPasswordTextView = null;
    target.ageAcceptLinearLayout = null;
    target.ageAcceptCheckbox = null;
    target.facebookButton = null;
    target.googleButton = null;
    target.passwordLinearLayout = null;
    target.socialLoginRelativeLayout = null;
    target.acceptCheckbok = null;
    target.identifierTextInputFrameLayout = null;
  }
}
