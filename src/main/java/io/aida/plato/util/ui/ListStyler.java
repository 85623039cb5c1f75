/*
 * Adds spacing around RecyclerView items through an item decoration.
 */
package io.aida.plato.util.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListStyler {

    /**
     * Puts a 4dp gap around every item of the list.
     */
    public static void style(RecyclerView list) {
        // Converted from dp to pixels once. On a screen of density 2.5, 4dp gives 10 pixels.
        // Neighbouring items each add their own gap, so they sit 8dp apart.
        final int gap = Math.round(4 * list.getResources().getDisplayMetrics().density);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(gap, gap, gap, gap);
            }
        });
    }
}
