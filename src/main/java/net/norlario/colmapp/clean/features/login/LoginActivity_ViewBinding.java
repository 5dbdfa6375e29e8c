/*
 * Binds the login activity's email, password, forgot-password, start-session and back views by id
 * under a source view, then clears them on unbind. The binding is single-use, so unbinding twice
 * throws.
 */
package net.norlario.colmapp.clean.features.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.emailEditText = Utils.findOptionalViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    // This is cast as an EditText despite the id's name, so the view at passwordTextView must be
    // an EditText or a subclass.
    target.passwordTextView = Utils.findOptionalViewAsType(source, R.id.passwordTextView, "field 'passwordTextView'", EditText.class);
    target.forgotPasswordButton = Utils.findOptionalViewAsType(source, R.id.forgotPasswordButton, "field 'forgotPasswordButton'", TextView.class);
    target.startSessionButton = Utils.findOptionalViewAsType(source, R.id.startSessionButton, "field 'startSessionButton'", Button.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before the nulling steps, so a second call sees
    // null and throws instead of touching the activity again.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.passwordTextView = null;
    target.forgotPasswordButton = null;
    target.startSessionButton = null;
    target.backButton = null;
  }
}
