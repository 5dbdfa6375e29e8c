/*
 * Binds the four views of AbstractPhoneConfirmationActivity by id into its public fields, and
 * clears those fields on unbind. The one-argument constructor searches the window's decor view;
 * the two-argument one searches any given root.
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

public class AbstractPhoneConfirmationActivity_ViewBinding implements Unbinder {
  private AbstractPhoneConfirmationActivity target;

  public AbstractPhoneConfirmationActivity_ViewBinding(AbstractPhoneConfirmationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AbstractPhoneConfirmationActivity_ViewBinding(AbstractPhoneConfirmationActivity target,
      View source) {
    this.target = target;

    target.userPhoneNumber = Utils.findRequiredViewAsType(source, R.id.userPhoneNumber, "field 'userPhoneNumber'", EditText.class);
    target.confirmationButton = Utils.findRequiredViewAsType(source, R.id.phoneConfirmationButton, "field 'confirmationButton'", Button.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_buttom, "field 'backButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AbstractPhoneConfirmationActivity target = this.target;
    // unbind works only once: the target is cleared, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userPhoneNumber = null;
    target.confirmationButton = null;
    target.toolbarTitle = null;
    target.backButton = null;
  }
}
