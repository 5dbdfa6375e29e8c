/*
 * Binds the SMS code confirmation activity's fields to views found by id, and nulls them again on
 * unbind. The fields include six code inputs, codeDigit0 to codeDigit5, along with resend, call
 * and change-number controls and a counter text. As in the other bindings, a missing id leaves its
 * field null, a view of the wrong type raises an error naming the field, and a second unbind
 * throws.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class SMSCodeConfirmationActivity_ViewBinding implements Unbinder {
  private SMSCodeConfirmationActivity target;

  public SMSCodeConfirmationActivity_ViewBinding(SMSCodeConfirmationActivity target) {
    // Uses the window's decor view as the search root, so it must run after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public SMSCodeConfirmationActivity_ViewBinding(SMSCodeConfirmationActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'toolbarTitle'", TextView.class);
    target.userPhoneNumberConfirmationInCode = Utils.findOptionalViewAsType(source, R.id.userPhoneNumberConfirmationInCode, "field 'userPhoneNumberConfirmationInCode'", TextView.class);
    // Each code input is a separate field bound from its own id, so code that reads all six must
    // allow for any single one being null when its id is absent.
    target.codeDigit0 = Utils.findOptionalViewAsType(source, R.id.codeDigit0, "field 'codeDigit0'", EditText.class);
    target.codeDigit1 = Utils.findOptionalViewAsType(source, R.id.codeDigit1, "field 'codeDigit1'", EditText.class);
    target.codeDigit2 = Utils.findOptionalViewAsType(source, R.id.codeDigit2, "field 'codeDigit2'", EditText.class);
    target.codeDigit3 = Utils.findOptionalViewAsType(source, R.id.codeDigit3, "field 'codeDigit3'", EditText.class);
    target.codeDigit4 = Utils.findOptionalViewAsType(source, R.id.codeDigit4, "field 'codeDigit4'", EditText.class);
    target.codeDigit5 = Utils.findOptionalViewAsType(source, R.id.codeDigit5, "field 'codeDigit5'", EditText.class);
    target.resendCodeButton = Utils.findOptionalViewAsType(source, R.id.resendCodeButton, "field 'resendCodeButton'", Button.class);
    target.callMeButton = Utils.findOptionalViewAsType(source, R.id.callMeButton, "field 'callMeButton'", Button.class);
    // Bound as a TextView, so the layout may hold any TextView subclass here, a Button included.
    target.changeNumberButton = Utils.findOptionalViewAsType(source, R.id.changeNumberButton, "field 'changeNumberButton'", TextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.back_button, "field 'backButton'", ImageButton.class);
    target.resendCounterText = Utils.findOptionalViewAsType(source, R.id.resendCounterText, "field 'resendCounterText'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSCodeConfirmationActivity target = this.target;
    // Throws on a repeated unbind; the target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All thirteen bound fields are cleared, matching the constructor one for one.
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
