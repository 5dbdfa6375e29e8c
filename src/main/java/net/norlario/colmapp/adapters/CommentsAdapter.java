/*
 * Shows a store's comments as rows inflated from comment_list_item. Each row is bound with the
 * comment at its position and the adapter's context.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.CommentViewHolder;
import net.norlario.colmapp.model.entities.Comment;

/**
 * Customer comments on a store profile: date, text and star rating per row.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private final List<Comment> comments;
    private final Context context;

    public CommentsAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // This is reached only for positions below getItemCount, so a null list, which counts as
        // zero rows, is never indexed here.
        holder.bindElement(comments.get(position), context);
    }

    @Override
    public int getItemCount() {
        // A store without comments has a null list.
        return comments == null ? 0 : comments.size();
    }
}
