/*
 * Connects the activity's public title and backButton fields to their views and clears them again.
 * The constructor looks each one up by id under the source view, which defaults to the window's
 * decor view, and unbind sets both fields back to null.
 */
package net.norlario.colmapp.view.refer_friends;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class ReferFriendsActivity_ViewBinding implements Unbinder {
    private ReferFriendsActivity target;

    public ReferFriendsActivity_ViewBinding(ReferFriendsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ReferFriendsActivity_ViewBinding(ReferFriendsActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.toolbarBackTitle, "field 'title'", TextView.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ReferFriendsActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.backButton = null;
    }
}
