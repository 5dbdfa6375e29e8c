/*
 * Finds the password step's widgets in ContinueRegisterActivity and assigns them to its fields.
 * These are the two password inputs, their TextViews, the register button and the policies text.
 * The one-argument constructor uses the window's decor view, so the layout must already be set.
 * Unbind reverses every assignment in the same order and may be called once.
 */
package net.norlario.colmapp.clean.features.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class ContinueRegisterActivity_ViewBinding implements Unbinder {
    private ContinueRegisterActivity target;

    public ContinueRegisterActivity_ViewBinding(ContinueRegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ContinueRegisterActivity_ViewBinding(ContinueRegisterActivity target, View source) {
        this.target = target;

        target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
        // The password inputs are typed as EditText, which gives the activity their editable text.
        // The txt* fields are bound only as TextView.
        target.passwordTextView = Utils.findOptionalViewAsType(source, R.id.passwordTextView, "field 'passwordTextView'", EditText.class);
        target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'toolbarTitle'", TextView.class);
        target.txtPassword = Utils.findOptionalViewAsType(source, R.id.txtPassword, "field 'txtPassword'", TextView.class);
        target.txtConfirmPassword = Utils.findOptionalViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", TextView.class);
        target.confirmPasswordTextView = Utils.findOptionalViewAsType(source, R.id.confirmPasswordTextView, "field 'confirmPasswordTextView'", EditText.class);
        target.passwordLinearLayout = Utils.findOptionalViewAsType(source, R.id.passwordLinearLayout, "field 'passwordLinearLayout'", LinearLayout.class);
        // acceptCheckbok is bound as a TextView, not a CheckBox, so it has no checked state
        // through this field.
        target.acceptCheckbok = Utils.findOptionalViewAsType(source, R.id.acceptCheckbok, "field 'acceptCheckbok'", TextView.class);
        target.registerButton = Utils.findOptionalViewAsType(source, R.id.registerButton, "field 'registerButton'", Button.class);
    }

    @Override
    public void unbind() {
        ContinueRegisterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any repeat call fail at the check above.
        this.target = null;

        target.backButton = null;
        target.passwordTextView = null;
        target.toolbarTitle = null;
        target.txtPassword = null;
        target.txtConfirmPassword = null;
        target.confirmPasswordTextView = null;
        target.passwordLinearLayout = null;
        target.acceptCheckbok = null;
        target.registerButton = null;
    }
}
