/*
 * Binds the order-feedback activity's views by id under a source view and nulls them on unbind:
 * the close button, title, name text, send button and its container, comment editor, emoji rating
 * bar, question-list recycler view and outer constraint layout. The constructor must run before
 * those fields are read. Unbind may be called at most once per binding.
 */
package net.norlario.colmapp.clean.features.orderfeedback;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;
import net.norlario.colmapp.view.custom_components.CustomEditView;
import net.norlario.colmapp.view.custom_components.EmojiRatingBar;

public final class OrderFeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind. Its fields are written from here, so they cannot be
   * private to the activity.
   */
  private OrderFeedbackActivity target;

  public OrderFeedbackActivity_ViewBinding(OrderFeedbackActivity target) {
    // Uses the window's decor view as the search root, which covers the whole activity hierarchy,
    // including the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  public OrderFeedbackActivity_ViewBinding(OrderFeedbackActivity target, View source) {
    this.target = target;

    target.closeFeedBackButton = Utils.findOptionalViewAsType(source, R.id.ibtnCloseFeedback, "field 'closeFeedBackButton'", ImageButton.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.toolbarTitle, "field 'title'", TextView.class);
    target.colmadoName = Utils.findOptionalViewAsType(source, R.id.colmadoNameText, "field 'colmadoName'", TextView.class);
    target.sendFeedbackButtonContainer = Utils.findOptionalViewAsType(source, R.id.send_feedback_button_container, "field 'sendFeedbackButtonContainer'", LinearLayout.class);
    target.sendFeedBackButton = Utils.findOptionalViewAsType(source, R.id.sendFeedBackButton, "field 'sendFeedBackButton'", Button.class);
    // Custom component types are cast the same way. If the layout uses a plain widget at this id,
    // the lookup fails rather than returning null.
    target.feedbackComment = Utils.findOptionalViewAsType(source, R.id.feedbackComment, "field 'feedbackComment'", CustomEditView.class);
    target.feedbackRating = Utils.findOptionalViewAsType(source, R.id.feedbackRating, "field 'feedbackRating'", EmojiRatingBar.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.rv_feedbackQuestionList, "field 'recyclerView'", RecyclerView.class);
    target.feedbackContainer = Utils.findOptionalViewAsType(source, R.id.feedbackContainer, "field 'feedbackContainer'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    OrderFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeFeedBackButton = null;
    target.title = null;
    target.colmadoName = null;
    target.sendFeedbackButtonContainer = null;
    target.sendFeedBackButton = null;
    target.feedbackComment = null;
    target.feedbackRating = null;
    target.recyclerView = null;
    target.feedbackContainer = null;
  }
}
