/*
 * Binds survey questions to rows inflated from the layout the caller passes in. Each row gets a
 * BeerHolidayQuestionsViewHolder built with the adapter's context, and binding hands that holder
 * the adapter itself along with the question at that position.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.BeerHolidayQuestionsViewHolder;
import net.norlario.colmapp.model.entities.BeerHolidayQuestion;

/**
 * One row per survey question; each row stores the chosen answer on its question, so the caller
 * reads the answers back from getElements().
 */
public class BeerHolidayQuestionsAdapter extends AbstractAdapter<BeerHolidayQuestion> {

    public BeerHolidayQuestionsAdapter(Context context, int layout, List<BeerHolidayQuestion> elements) {
        super(context, layout, elements);
    }

    @Override
    public AbstractViewHolder<BeerHolidayQuestion> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false takes its layout params without attaching the row;
        // RecyclerView attaches the row itself, and true would make it fail with a view that
        // already has a parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new BeerHolidayQuestionsViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder<BeerHolidayQuestion> holder, int position) {
        // The row count and the bound question both come from getElements(), so that list must not
        // change without notifying the adapter, or position can run past its end.
        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }
}
