/*
 * Finds the seven sign-in widgets of PreLoginActivity by id and assigns them to the activity's
 * fields. Unbind later sets those same fields back to null. Each lookup is optional, so a layout
 * that lacks an id leaves that field null. The activity must check that field before using it.
 */
package net.norlario.colmapp.clean.features.prelogin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class PreLoginActivity_ViewBinding implements Unbinder {
  private PreLoginActivity target;

  public PreLoginActivity_ViewBinding(PreLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreLoginActivity_ViewBinding(PreLoginActivity target, View source) {
    this.target = target;

    // Each lookup returns null when the id is absent. It throws IllegalStateException, naming the
    // quoted field, when the view found is not of the requested class.
    target.txtUser = Utils.findOptionalViewAsType(source, R.id.txtDoc, "field 'txtUser'", TextView.class);
    target.txtPassword = Utils.findOptionalViewAsType(source, R.id.txtPassword, "field 'txtPassword'", TextView.class);
    target.editUser = Utils.findOptionalViewAsType(source, R.id.editTextUserCredential, "field 'editUser'", EditText.class);
    target.editPassword = Utils.findOptionalViewAsType(source, R.id.editTextUserPassword, "field 'editPassword'", EditText.class);
    target.startRegisterScreenButton = Utils.findOptionalViewAsType(source, R.id.starRegisterScreenButton, "field 'startRegisterScreenButton'", Button.class);
    // Both social buttons are bound as LinearLayout, so the activity works with the container
    // view, not with a Button.
    target.facebookButton = Utils.findOptionalViewAsType(source, R.id.facebookButton, "field 'facebookButton'", LinearLayout.class);
    target.googleButton = Utils.findOptionalViewAsType(source, R.id.googleButton, "field 'googleButton'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PreLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any further unbind call hits the check above.
    this.target = null;

    target.txtUser = null;
    target.txtPassword = null;
    target.editUser = null;
    target.editPassword = null;
    target.startRegisterScreenButton = null;
    target.facebookButton = null;
    target.googleButton = null;
  }
}
