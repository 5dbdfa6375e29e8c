/*
 * Binds the activity's view fields by resource id through ButterKnife's Utils and clears them
 * again on unbind. Each lookup fails if the id is missing or the view has a different type. unbind
 * nulls the stored target first, so a second unbind throws IllegalStateException.
 */
package net.norlario.colmapp.view.phone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class AbstractSMSCodeConfirmationActivity_ViewBinding implements Unbinder {
    private AbstractSMSCodeConfirmationActivity target;

    public AbstractSMSCodeConfirmationActivity_ViewBinding(AbstractSMSCodeConfirmationActivity target) {
        // Looks views up in the window's decor view, so the content view must already be set for
        // the ids to be found.
        this(target, target.getWindow().getDecorView());
    }

    public AbstractSMSCodeConfirmationActivity_ViewBinding(AbstractSMSCodeConfirmationActivity target, View source) {
        this.target = target;

        // Each field description string is used in the failure message when its lookup fails.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.userPhoneNumberConfirmationInCode = Utils.findRequiredViewAsType(source, R.id.userPhoneNumberConfirmationInCode, "field 'userPhoneNumberConfirmationInCode'", TextView.class);
        target.codeDigit0 = Utils.findRequiredViewAsType(source, R.id.codeDigit0, "field 'codeDigit0'", EditText.class);
        target.codeDigit1 = Utils.findRequiredViewAsType(source, R.id.codeDigit1, "field 'codeDigit1'", EditText.class);
        target.codeDigit2 = Utils.findRequiredViewAsType(source, R.id.codeDigit2, "field 'codeDigit2'", EditText.class);
        target.codeDigit3 = Utils.findRequiredViewAsType(source, R.id.codeDigit3, "field 'codeDigit3'", EditText.class);
        target.codeDigit4 = Utils.findRequiredViewAsType(source, R.id.codeDigit4, "field 'codeDigit4'", EditText.class);
        target.codeDigit5 = Utils.findRequiredViewAsType(source, R.id.codeDigit5, "field 'codeDigit5'", EditText.class);
        target.resendCodeButton = Utils.findRequiredViewAsType(source, R.id.resendCodeButton, "field 'resendCodeButton'", Button.class);
        target.callMeButton = Utils.findRequiredViewAsType(source, R.id.callMeButton, "field 'callMeButton'", Button.class);
        target.changeNumberButton = Utils.findRequiredViewAsType(source, R.id.changeNumberButton, "field 'changeNumberButton'", TextView.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
        target.resendCounterText = Utils.findRequiredViewAsType(source, R.id.resendCounterText, "field 'resendCounterText'", TextView.class);
    }

    @Override
    public void unbind() {
        AbstractSMSCodeConfirmationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the bound views.
        target.toolbarTitle = null;
        target.userPhoneNumberConfirmationInCode = null;
        target.codeDigit0 = null;
        target.codeDigit1 = null;
        target.codeDigit2 = null;
        target.codeDigit3 = null;
        target.codeDigit4 = null;
        target.codeDigit5 = null;
        target.resendCodeButton = null;
        target.callMeButton = null;
        target.changeNumberButton = null;
        target.backButton = null;
        target.resendCounterText = null;
    }
}
