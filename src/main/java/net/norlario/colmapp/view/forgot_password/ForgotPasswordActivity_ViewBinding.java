/*
 * Connects the view fields of ForgotPasswordActivity to their layout views and clears them again
 * on unbind. The one-argument constructor searches the activity's window decor view. Each lookup
 * uses ButterKnife's findRequiredViewAsType, which throws an exception naming the field if the ID
 * is absent or the view has the wrong type.
 */
package net.norlario.colmapp.view.forgot_password;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target, View source) {
    this.target = target;

    target.emailPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.emailPhoneNumberEditText, "field 'emailPhoneNumberEditText'", EditText.class);
    target.resetPasswordButton = Utils.findRequiredViewAsType(source, R.id.resetPasswordButton, "field 'resetPasswordButton'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'backButton'", ImageButton.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // unbind may run only once per instance; because target is nulled first, a second call hits
    // this exception instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailPhoneNumberEditText = null;
    target.resetPasswordButton = null;
    target.backButton = null;
    target.toolbarTitle = null;
  }
}
