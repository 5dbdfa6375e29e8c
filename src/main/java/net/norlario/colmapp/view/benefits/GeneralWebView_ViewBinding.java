/*
 * Connects the three view fields of GeneralWebView to views found by id, either in a given view or
 * in the activity's decor view, and clears them again in unbind.
 */
package net.norlario.colmapp.view.benefits;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class GeneralWebView_ViewBinding implements Unbinder {
  private GeneralWebView target;

  public GeneralWebView_ViewBinding(GeneralWebView target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType fails with the field name in its message when an id is missing or its
   * view has another type.
   */
  public GeneralWebView_ViewBinding(GeneralWebView target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.goback, "field 'backButton'", ImageButton.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.mywebview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    GeneralWebView target = this.target;
    // A second unbind call throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.backButton = null;
    target.webView = null;
  }
}
