/*
 * Adds nothing to RecyclerView.ViewHolder; it only passes the item view to the superclass
 * constructor.
 */
package io.aida.plato.activities.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder every card adapter of the app builds on.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
