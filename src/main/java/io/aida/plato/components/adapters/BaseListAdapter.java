/*
 * Keeps a reference to the caller's list, not a copy, and refreshes the whole view after each
 * change.
 */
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
     * A comment already listed (same id), such as one whose votes changed, is replaced in place.
     * The list is newest first, so a new comment goes on top.
     */
    public void addComment(Comment comment) {
        // Matching uses Comment.equals; a match is replaced at its position, so the list order is
        // kept.
        int index = items.indexOf(comment);
        if (index >= 0) items.set(index, comment);
        else items.add(0, comment);
        // Refreshes every row rather than only the one that changed.
        notifyDataSetChanged();
    }
}
