/*
 * Shows categories in a RecyclerView on top of AbstractAdapter, which supplies the layout id,
 * context and element list. Each holder is built with the adapter's context and EventSession, and
 * is bound with the adapter itself plus its category.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.SearchCategoryListViewHolder;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.model.entities.Category;

public class SearchCategoriesListAdapter extends AbstractAdapter<Category> {

    /**
     * Session handed unchanged to each new SearchCategoryListViewHolder.
     */
    EventSession eventSession;

    public SearchCategoriesListAdapter(Context context, int layout, List<Category> elements, EventSession eventSession) {
        super(context, layout, elements);
        this.eventSession = eventSession;
    }

    /**
     * Uses the layout id given to the constructor, so one adapter class can render different row
     * layouts.
     */
    @NonNull
    @Override
    public AbstractViewHolder<Category> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(getLayout(), parent, false);
        AbstractViewHolder<Category> categoryLayout = new SearchCategoryListViewHolder(view, getContext(), eventSession);

        return categoryLayout;
    }

    /**
     * Passes the adapter itself along with the category to the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder<Category> holder, int position) {

        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }
}
