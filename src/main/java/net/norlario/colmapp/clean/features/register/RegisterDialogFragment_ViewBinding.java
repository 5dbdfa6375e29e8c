/*
 * Binds the sign-up dialog's views into RegisterDialogFragment's fields. These are the name,
 * phone, email, password and age inputs, the gender spinner, the social buttons and the
 * already-user link. There is only the two-argument constructor, so the caller must pass the
 * fragment's root view once it is inflated. Unbind nulls the same fields and throws if called
 * twice.
 */
package net.norlario.colmapp.clean.features.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class RegisterDialogFragment_ViewBinding implements Unbinder {
  private RegisterDialogFragment target;

  /**
   * Any id missing under source leaves its field null; a view of the wrong class makes the lookup
   * throw IllegalStateException.
   */
  public RegisterDialogFragment_ViewBinding(RegisterDialogFragment target, View source) {
    this.target = target;

    target.txtUsername = Utils.findOptionalViewAsType(source, R.id.txtUsername, "field 'txtUsername'", TextView.class);
    target.txtLastName = Utils.findOptionalViewAsType(source, R.id.txtLastName, "field 'txtLastName'", TextView.class);
    target.txtEmail = Utils.findOptionalViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.nameEditText = Utils.findOptionalViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.lastnameEditText = Utils.findOptionalViewAsType(source, R.id.lastnameEditText, "field 'lastnameEditText'", EditText.class);
    target.phoneEditText = Utils.findOptionalViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.emailEditText = Utils.findOptionalViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    // In this layout the password input is found under passwordEditText and its TextView under
    // textPassword. The activity bindings use passwordTextView and txtPassword.
    target.passwordTextView = Utils.findOptionalViewAsType(source, R.id.passwordEditText, "field 'passwordTextView'", EditText.class);
    target.txtPassword = Utils.findOptionalViewAsType(source, R.id.textPassword, "field 'txtPassword'", TextView.class);
    target.continueRegisterButton = Utils.findOptionalViewAsType(source, R.id.continueRegisterButton, "field 'continueRegisterButton'", Button.class);
    target.facebookButton = Utils.findOptionalViewAsType(source, R.id.facebookButton, "field 'facebookButton'", LinearLayout.class);
    target.googleButton = Utils.findOptionalViewAsType(source, R.id.googleButton, "field 'googleButton'", LinearLayout.class);
    target.alreadyUserLink = Utils.findOptionalViewAsType(source, R.id.alreadyUserLink, "field 'alreadyUserLink'", TextView.class);
    // textAge is an EditText and genderSpinner a Spinner; no entries are set here.
    target.textAge = Utils.findOptionalViewAsType(source, R.id.ageEditText, "field 'textAge'", EditText.class);
    target.genderSpinner = Utils.findOptionalViewAsType(source, R.id.genderSpinner, "field 'genderSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    RegisterDialogFragment target = this.target;
    // Fails on a second call because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field so the fragment no longer holds views from this root, for example once
    // the dialog's view is gone.
    target.txtUsername = null;
    target.txtLastName = null;
    target.txtEmail = null;
    target.nameEditText = null;
    target.lastnameEditText = null;
    target.phoneEditText = null;
    target.emailEditText = null;
    target.passwordTextView = null;
    target.txtPassword = null;
    target.continueRegisterButton = null;
    target.facebookButton = null;
    target.googleButton = null;
    target.alreadyUserLink = null;
    target.textAge = null;
    target.genderSpinner = null;
  }
}
