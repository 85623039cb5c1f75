/*
 * Loads a URL into this view through Picasso, keeping the aspect behaviour it inherits.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import io.aida.plato.model.CoverConfig;
import io.aida.plato.util.StringUtils;

/**
 * Shows a cover image loaded from its URL.
 */
public class CoverImageView extends AspectImageView {

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first image of the cover; an empty cover clears the view.
     */
    public void setCover(CoverConfig cover) {
        // Only the first item is shown; any further items are ignored.
        setCover(cover.isEmpty() ? null : cover.getItems().get(0));
    }

    /**
     * A null or empty URL clears the view.
     */
    public void setCover(String url) {
        // into(this) ties the request to this view, so Picasso replaces any earlier load still
        // pending for it.
        Picasso.with(getContext()).load(StringUtils.isEmpty(url) ? null : url).into(this);
    }
}
