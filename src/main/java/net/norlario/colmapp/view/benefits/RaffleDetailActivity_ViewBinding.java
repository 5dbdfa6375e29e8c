/*
 * Connects views in a raffle detail layout to fields of RaffleDetailActivity, then clears them
 * again later. Each constructor looks up fourteen views by id and casts them to the field types;
 * unbind nulls those same fields. A binding is made once and unbound once. The activity's fields
 * hold views only between these two calls.
 */
package net.norlario.colmapp.view.benefits;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.norlario.colmapp.R;

public class RaffleDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled; it is set to null in unbind, which is how a second
   * unbind call is detected.
   */
  private RaffleDetailActivity target;

  /**
   * Uses the window's decor view as the root to search, so the activity's content view must
   * already be set before this runs.
   */
  public RaffleDetailActivity_ViewBinding(RaffleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception if the id is absent from source or the view has another
   * type, so the layout must hold all fourteen views.
   */
  public RaffleDetailActivity_ViewBinding(RaffleDetailActivity target, View source) {
    this.target = target;

    // Several layout ids differ from their field names: tittle feeds title, participateBtn feeds
    // sendOrdersButton, raffleEndDate feeds raffledate, and loadingRecycle feeds progressBar.
    // Renaming either side means changing this mapping too.
    target.title = Utils.findRequiredViewAsType(source, R.id.tittle, "field 'title'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backButton'", ImageButton.class);
    target.orderRaffleList = Utils.findRequiredViewAsType(source, R.id.orderRaffleList, "field 'orderRaffleList'", RecyclerView.class);
    target.sendOrdersButton = Utils.findRequiredViewAsType(source, R.id.participateBtn, "field 'sendOrdersButton'", Button.class);
    target.raffleInnerBanner = Utils.findRequiredViewAsType(source, R.id.raffleInnerBanner, "field 'raffleInnerBanner'", ImageView.class);
    target.raffleText = Utils.findRequiredViewAsType(source, R.id.raffleText, "field 'raffleText'", TextView.class);
    target.raffleWinStatus = Utils.findRequiredViewAsType(source, R.id.raffleWinStatus, "field 'raffleWinStatus'", TextView.class);
    target.raffledate = Utils.findRequiredViewAsType(source, R.id.raffleEndDate, "field 'raffledate'", TextView.class);
    target.failText = Utils.findRequiredViewAsType(source, R.id.failText, "field 'failText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loadingRecycle, "field 'progressBar'", ProgressBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'container'", ConstraintLayout.class);
    target.raffleParticipatingAmount = Utils.findRequiredViewAsType(source, R.id.raffleAmount, "field 'raffleParticipatingAmount'", TextView.class);
    target.participatingText = Utils.findRequiredViewAsType(source, R.id.isParticipatingText, "field 'participatingText'", TextView.class);
    target.raffleLegal = Utils.findRequiredViewAsType(source, R.id.rafflelegal, "field 'raffleLegal'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the views below can still be
    // released after this.target is null.
    RaffleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.backButton = null;
    target.orderRaffleList = null;
    target.sendOrdersButton = null;
    target.raffleInnerBanner = null;
    target.raffleText = null;
    target.raffleWinStatus = null;
    target.raffledate = null;
    target.failText = null;
    target.progressBar = null;
    target.container = null;
    target.raffleParticipatingAmount = null;
    target.participatingText = null;
    target.raffleLegal = null;
  }
}
