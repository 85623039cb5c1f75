package agency.tango.android.avatarview.loader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import agency.tango.android.avatarview.views.AvatarView;

/**
 * Stand-in for the AvatarView library's image loader (not served by Maven Central). Nothing is
 * fetched: loadImage(view, text, colour) shows a plain placeholder, a circle in the given colour (a
 * "#RRGGBB"-style string; any other value gives a colour picked from the text) holding the first
 * letter or digit of the text.
 */
public class PicassoLoader {

    /**
     * Unlike the library's loader, which fetches an image through Picasso, this only draws an
     * initial from the text: "  jo" draws "J".
     */
    public void loadImage(AvatarView avatarView, String text, String colour) {
        avatarView.setImageDrawable(new LetterDrawable(initialOf(text), colourOf(colour, text)));
    }

    private static String initialOf(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    return String.valueOf(Character.toUpperCase(c));
                }
            }
        }
        return "";
    }

    private static int colourOf(String colour, String text) {
        if (colour != null) {
            try {
                return Color.parseColor(colour.trim());
            } catch (IllegalArgumentException ignored) {
                // not a colour: fall through to one picked from the text
            }
        }
        float hue = Math.abs((text == null ? 0 : text.hashCode()) % 360);
        return Color.HSVToColor(new float[]{hue, 0.5f, 0.75f});
    }

    /**
     * A filled circle with one centred letter.
     */
    private static class LetterDrawable extends Drawable {

        private final String letter;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int colour) {
            this.letter = letter;
            circlePaint.setColor(colour);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
            textPaint.setTextSize(radius);
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
