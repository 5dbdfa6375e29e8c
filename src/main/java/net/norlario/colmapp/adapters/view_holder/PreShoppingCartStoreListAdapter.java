/*
 * Lists PreShoppingCartStore rows. Each new holder is inflated from the layout given at
 * construction and receives the same parent view. Rows are bound by position straight from the
 * element list, and getItemCount reports that list's size.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.norlario.colmapp.adapters.AbstractAdapter;
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartContract;
import net.norlario.colmapp.model.entities.PreShoppingCartStore;

/**
 * <p>
 * Adapter encargado de listar los colmados en el módulo de Pre Shopping Cart
 */
public class PreShoppingCartStoreListAdapter extends AbstractAdapter<PreShoppingCartStore> {

  /**
   * The same view is handed to every holder this adapter creates.
   */
  private PreShoppingCartContract.View parentView;

  public PreShoppingCartStoreListAdapter(Context context, int layout, List<PreShoppingCartStore> elements
      , PreShoppingCartContract.View view) {
    super(context, layout, elements);
    this.parentView = view;
  }

  @Override public AbstractViewHolder<PreShoppingCartStore> onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
    // passed so that the root's layout params are applied.
    View elementView = LayoutInflater.from(parent.getContext())
        .inflate(getLayout(), parent, false);

    return new PreShoppingCartStoreListViewHolder(getContext(), elementView, parentView);
  }

  @Override public void onBindViewHolder(AbstractViewHolder<PreShoppingCartStore> holder, int position) {
    // The position indexes the element list directly, so the list must not shrink between
    // getItemCount and binding.
    holder.bindElement(this, getElements().get(position));
  }

  @Override public int getItemCount() {
    return getElements().size();
  }
}
