package io.aida.plato.components.adapters;

import android.support.v7.widget.RecyclerView;

import io.aida.plato.model.Comment;

import java.util.List;

/**
 * Base of adapters over a list of comments that the subclass shows. New comments go into that
 * same list object.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Comment> items;

    public BaseListAdapter(List<Comment> items) {
        this.items = items;
    }

    /**
     * The list is newest first, so a new comment goes on top.
     */
    public void addComment(Comment comment) {
        items.add(0, comment);
        notifyDataSetChanged();
    }
}
