/*
 * Wires the change password screen. Three password inputs, two text input layouts and the toolbar
 * title are assigned optionally to the activity. The change password and back buttons must exist,
 * and each gets a click listener that calls the activity's changePassword or backButton method.
 * The binder keeps its own references to those two buttons, since the activity gets no fields for
 * them, so that unbind can detach the listeners after clearing the fields.
 */
package net.norlario.colmapp.clean.features.changepassword;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import net.norlario.colmapp.R;

public final class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Kept only so unbind can remove the listener; it is set in the constructor and nulled in
   * unbind.
   */
  private View changePasswordButtonView;

  private View backButtonView;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.newPasswordEditText = Utils.findOptionalViewAsType(source, R.id.newPassword, "field 'newPasswordEditText'", EditText.class);
    target.newPasswordTextInputLayout = Utils.findOptionalViewAsType(source, R.id.newPasswordTextInputLayout, "field 'newPasswordTextInputLayout'", TextInputLayout.class);
    target.confirmNewPasswordEditText = Utils.findOptionalViewAsType(source, R.id.confirmNewPassword, "field 'confirmNewPasswordEditText'", EditText.class);
    target.confirmNewPasswordTextInputLayout = Utils.findOptionalViewAsType(source, R.id.confirmNewPasswordTextInputLayout, "field 'confirmNewPasswordTextInputLayout'", TextInputLayout.class);
    target.currentPasswordEditText = Utils.findOptionalViewAsType(source, R.id.currentPassword, "field 'currentPasswordEditText'", EditText.class);
    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // findRequiredView throws IllegalStateException, naming "method 'changePassword'", when the id
    // is missing, so this layout must contain the button.
    view = Utils.findRequiredView(source, R.id.changePasswordButton, "method 'changePassword'");
    changePasswordButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it,
    // so a fast double tap calls changePassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backButton'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButton();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newPasswordEditText = null;
    target.newPasswordTextInputLayout = null;
    target.confirmNewPasswordEditText = null;
    target.confirmNewPasswordTextInputLayout = null;
    target.currentPasswordEditText = null;
    target.toolbarTitle = null;

    // Removing the listeners drops the anonymous classes' hold on the activity, which the views
    // would otherwise keep.
    changePasswordButtonView.setOnClickListener(null);
    changePasswordButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
