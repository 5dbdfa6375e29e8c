/*
 * Connects the five views of the raffle list layout to fields of RaffleListActivity and nulls them
 * again in unbind. Four ids come from the app's R class. The loader's id comes from net.obvirix.R,
 * matching its @BindView annotation.
 */
package net.norlario.colmapp.view.benefits;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class RaffleListActivity_ViewBinding implements Unbinder {
  private RaffleListActivity target;

  public RaffleListActivity_ViewBinding(RaffleListActivity target) {
    // Searches from the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public RaffleListActivity_ViewBinding(RaffleListActivity target, View source) {
    this.target = target;

    // Any missing id or wrong view type throws, so the layout must contain all five views.
    target.raffleList = Utils.findRequiredViewAsType(source, R.id.raffleRecyclerView, "field 'raffleList'", RecyclerView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backBtn'", ImageView.class);
    target.tittle = Utils.findRequiredViewAsType(source, R.id.tittle, "field 'tittle'", TextView.class);
    // Uses net.obvirix.R like the @BindView annotation. A different R class would give a
    // different id.
    target.loader = Utils.findRequiredViewAsType(source, net.obvirix.R.id.progressBar, "field 'loader'", ProgressBar.class);
    target.noRafflesAvailableMessage = Utils.findRequiredViewAsType(source, R.id.noRafflesAvailableMessage, "field 'noRafflesAvailableMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    RaffleListActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.raffleList = null;
    target.backBtn = null;
    target.tittle = null;
    target.loader = null;
    target.noRafflesAvailableMessage = null;
  }
}
