/*
 * Bitmap and color helpers: one tints a drawable resource, the other replaces a color's alpha.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ImageUtils {

    /**
     * Decodes a bitmap drawable (a PNG, not an XML drawable) and paints every opaque pixel in the
     * given color, keeping the alpha of the original.
     */
    public static Bitmap getTintedBitmap(Context context, int drawableRes, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        // ARGB_8888 gives the new bitmap an alpha channel, so transparent areas of the source stay
        // transparent.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and takes its color from the filter, so the shape
        // and soft edges survive.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /**
     * The same color with its alpha replaced; alpha runs from 0 (clear) to 1 (opaque).
     */
    public static int withAlpha(int color, float alpha) {
        // For example, alpha 0.5 gives round(127.5) = 128, so 0xFFFF0000 becomes 0x80FF0000. The
        // alpha is not clamped before this call.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
