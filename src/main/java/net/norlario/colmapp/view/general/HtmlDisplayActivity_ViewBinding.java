/*
 * Links HtmlDisplayActivity's close button, toolbar title and HTML text view to their layout views
 * and nulls them on unbind. The activity-only constructor searches the window's decor view, and
 * each required lookup throws if its ID is absent or the view is of another type.
 */
package net.norlario.colmapp.view.general;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class HtmlDisplayActivity_ViewBinding implements Unbinder {
  private HtmlDisplayActivity target;

  public HtmlDisplayActivity_ViewBinding(HtmlDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HtmlDisplayActivity_ViewBinding(HtmlDisplayActivity target, View source) {
    this.target = target;

    // The close button field is found under the ib_back ID.
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'closeButton'", ImageButton.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.htmlTextView = Utils.findRequiredViewAsType(source, R.id.htmlTextView, "field 'htmlTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HtmlDisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.toolbarTitle = null;
    target.htmlTextView = null;
  }
}
