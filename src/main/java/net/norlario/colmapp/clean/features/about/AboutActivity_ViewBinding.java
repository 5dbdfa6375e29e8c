/*
 * Looks up the about screen's views by resource id and stores them in the activity's fields, then
 * clears those fields again on unbind. Every lookup is optional, so a layout that lacks an id
 * leaves that field null instead of failing. A view found with the wrong class still throws
 * IllegalStateException. The binder holds the activity from construction until unbind, which can
 * run only once.
 */
package net.norlario.colmapp.clean.features.about;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;
import net.norlario.colmapp.view.custom_components.CustomTextView;

public final class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Uses the window's decor view as the search root, so call it only after the content view is
   * set; before that, every field ends up null.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", CustomTextView.class);
    target.backButton = Utils.findOptionalViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    target.evaluar = Utils.findOptionalViewAsType(source, R.id.evaluarBtn, "field 'evaluar'", CardView.class);
    target.instBtn = Utils.findOptionalViewAsType(source, R.id.instagramBtn, "field 'instBtn'", CardView.class);
    target.fbBtn = Utils.findOptionalViewAsType(source, R.id.facebookBtn, "field 'fbBtn'", CardView.class);
    target.twtBtn = Utils.findOptionalViewAsType(source, R.id.twitterBtn, "field 'twtBtn'", CardView.class);
    target.privacyBtn = Utils.findOptionalViewAsType(source, R.id.privacyBtn, "field 'privacyBtn'", LinearLayout.class);
    target.privacyBtnText = Utils.findOptionalViewAsType(source, R.id.privacyBtnText, "field 'privacyBtnText'", TextView.class);
    target.termsAndConditions = Utils.findOptionalViewAsType(source, R.id.termsAndConditions, "field 'termsAndConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Reading target into a local and nulling the binder's copy first makes unbind single-use, so
    // a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.backButton = null;
    target.evaluar = null;
    target.instBtn = null;
    target.fbBtn = null;
    target.twtBtn = null;
    target.privacyBtn = null;
    target.privacyBtnText = null;
    target.termsAndConditions = null;
  }
}
