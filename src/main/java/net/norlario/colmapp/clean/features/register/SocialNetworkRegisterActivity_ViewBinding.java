/*
 * Finds the widgets of SocialNetworkRegisterActivity in its window and stores them in its fields.
 * These are the document and phone inputs, the continue and help buttons, the welcome banner and
 * the policies text. Unbind clears them once, and a second call throws. Every lookup is optional,
 * leaving a field null when its id is absent.
 */
package net.norlario.colmapp.clean.features.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public final class SocialNetworkRegisterActivity_ViewBinding implements Unbinder {
  private SocialNetworkRegisterActivity target;

  public SocialNetworkRegisterActivity_ViewBinding(SocialNetworkRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run against source only, so passing a partial view tree leaves fields outside it null.
   */
  public SocialNetworkRegisterActivity_ViewBinding(SocialNetworkRegisterActivity target,
      View source) {
    this.target = target;

    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    // txtDocument uses the txtDoc id that PreLoginActivity binds as txtUser; each activity
    // searches only its own window.
    target.txtDocument = Utils.findOptionalViewAsType(source, R.id.txtDoc, "field 'txtDocument'", TextView.class);
    target.txtPhone = Utils.findOptionalViewAsType(source, R.id.txtPhone, "field 'txtPhone'", TextView.class);
    target.identifierTextInputFrameLayout = Utils.findOptionalViewAsType(source, R.id.identifier_input_framelayout, "field 'identifierTextInputFrameLayout'", FrameLayout.class);
    target.phoneEditText = Utils.findOptionalViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.continueButton = Utils.findOptionalViewAsType(source, 2131362203, "field 'continueButton'", Button.class);
    target.welcomeBanner = Utils.findOptionalViewAsType(source, R.id.welcomeBanner, "field 'welcomeBanner'", TextView.class);
    target.helpButton = Utils.findOptionalViewAsType(source, R.id.helpButton, "field 'helpButton'", ImageButton.class);
    // policiesLink is found under the acceptCheckbok id, which the other register screens bind
    // under the field name acceptCheckbok.
    target.policiesLink = Utils.findOptionalViewAsType(source, R.id.acceptCheckbok, "field 'policiesLink'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialNetworkRegisterActivity target = this.target;
    // Nulling target before the fields makes the binding one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.txtDocument = null;
    target.txtPhone = null;
    target.identifierTextInputFrameLayout = null;
    target.phoneEditText = null;
    target.continueButton = null;
    target.welcomeBanner = null;
    target.helpButton = null;
    target.policiesLink = null;
  }
}
