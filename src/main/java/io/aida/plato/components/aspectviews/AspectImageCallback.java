/*
 * Each instance adds itself to a static set when constructed and removes itself when the load
 * succeeds or fails. That keeps it reachable for exactly the life of the request.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Picasso target that shows the loaded bitmap in an AspectImageView and, when adjustAspect is set,
 * gives the view the bitmap's aspect ratio. A failed load leaves the view as it is.
 */
public class AspectImageCallback implements Target {

    /**
     * Picasso holds its targets weakly, so each callback is kept here until its load ends.
     */
    private static final Set<AspectImageCallback> pending = new HashSet<>();

    private final Context context;
    private final AspectImageView view;
    private final boolean adjustAspect;

    public AspectImageCallback(Context context, AspectImageView view, boolean adjustAspect) {
        this.context = context;
        this.view = view;
        this.adjustAspect = adjustAspect;
        // Registering in the constructor means an instance that is never handed to Picasso stays
        // in the set.
        pending.add(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Removal comes first, so the entry is released even if a later line throws.
        pending.remove(this);
        if (adjustAspect) {
            // The ratio is height over width: a 1920×1080 bitmap gives 1080 / 1920 = 0.5625.
            view.setAspectRatio((float) bitmap.getHeight() / bitmap.getWidth());
        }
        view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        pending.remove(this);
    }

    /**
     * Nothing is shown while loading; the view keeps its current drawable.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
