/*
 * Measures normally first, then, when a ratio is set, replaces only the height, keeping the
 * measured width.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once given an aspect ratio, takes the height that ratio gives for its width.
 * Until then it measures like a plain ImageView.
 */
public class AspectImageView extends ImageView {

    /**
     * Height divided by width; 0 means none.
     */
    private float aspectRatio;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Running the normal measure first gives the width that the layout constraints allow.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            // With width 600 and ratio 0.5625, 600 × 0.5625 = 337.5, which rounds to 338.
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}
