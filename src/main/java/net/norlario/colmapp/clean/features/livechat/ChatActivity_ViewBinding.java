/*
 * Binds the chat activity's toolbar title and subtitle to custom text views looked up by id, and
 * nulls both fields on unbind.
 */
package net.norlario.colmapp.clean.features.livechat;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;
import net.norlario.colmapp.view.custom_components.CustomTextView;

public final class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    // Either view may be absent from the layout, which leaves its field null, so code reading
    // title or subTitle must allow for that.
    target.title = Utils.findOptionalViewAsType(source, R.id.toolbarTitle, "field 'title'", CustomTextView.class);
    target.subTitle = Utils.findOptionalViewAsType(source, R.id.toolbarSubTitle, "field 'subTitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
  }
}
