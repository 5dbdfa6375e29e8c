/*
 * Looks up four widgets of PhoneConfirmationActivity by resource id, writes them into the
 * activity's fields, and nulls those fields again on unbind. The one-argument constructor searches
 * the activity's whole window, so it must run after the layout is set. Any id not found leaves its
 * field null instead of failing.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class PhoneConfirmationActivity_ViewBinding implements Unbinder {
    private PhoneConfirmationActivity target;

    public PhoneConfirmationActivity_ViewBinding(PhoneConfirmationActivity target) {
        // Uses the window's decor view as the search root, so every view in the window can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    public PhoneConfirmationActivity_ViewBinding(PhoneConfirmationActivity target, View source) {
        this.target = target;

        target.userPhoneNumber = Utils.findOptionalViewAsType(source, R.id.userPhoneNumber, "field 'userPhoneNumber'", EditText.class);
        target.confirmationButton = Utils.findOptionalViewAsType(source, R.id.phoneConfirmationButton, "field 'confirmationButton'", Button.class);
        target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.titleTextView, "field 'toolbarTitle'", TextView.class);
        target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        PhoneConfirmationActivity target = this.target;
        // A second unbind call fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userPhoneNumber = null;
        target.confirmationButton = null;
        target.toolbarTitle = null;
        target.backButton = null;
    }
}
