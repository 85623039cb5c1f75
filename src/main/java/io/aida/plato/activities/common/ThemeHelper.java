/*
 * Maps every themed role to one of nine fixed ARGB constants and applies those colours to views.
 * Several roles share a constant: buttons, the toolbar and the primary colour all use PRIMARY, and
 * the accent also marks selected icons. Neither constructor keeps its context or level. The
 * styling methods only set colours, so each needs non-null views and lists. The page and card
 * helpers differ only in which background they set.
 */
package io.aida.plato.activities.common;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.Level;
import io.aida.plato.util.ImageUtils;

import java.util.List;

/**
 * The app's colours and the styling of pages, cards, texts, buttons and tabs with them. Every
 * level is drawn with the same palette.
 */
public class ThemeHelper {

    /**
     * Each constant is packed as 0xAARRGGBB with alpha FF, so every colour is opaque.
     */
    private static final int PRIMARY = 0xFF3F51B5;
    private static final int PRIMARY_DARK = 0xFF303F9F;
    private static final int ACCENT = 0xFFFF4081;
    private static final int BACKGROUND = 0xFFFAFAFA;
    private static final int CARD = 0xFFFFFFFF;
    private static final int TEXT = 0xFF212121;
    private static final int ICON = 0xFF757575;
    private static final int DIVIDER = 0xFFDDDDDD;
    private static final int ON_PRIMARY = 0xFFFFFFFF;

    public ThemeHelper(Context context) {
    }

    /**
     * The level is dropped; delegating keeps both constructors equivalent.
     */
    public ThemeHelper(Context context, Level level) {
        this(context);
    }

    public int getPrimaryColor() {
        return PRIMARY;
    }

    public int getAccentColor() {
        return ACCENT;
    }

    public int getBackgroundColor() {
        return BACKGROUND;
    }

    public int getCardColor() {
        return CARD;
    }

    public int getTextColor() {
        return TEXT;
    }

    public int getIconColor() {
        return ICON;
    }

    public int getSelectedIconColor() {
        return ACCENT;
    }

    public int getDividerColor() {
        return DIVIDER;
    }

    public int getButtonColor() {
        return PRIMARY;
    }

    public int getButtonTextColor() {
        return ON_PRIMARY;
    }

    public int getToolbarColor() {
        return PRIMARY;
    }

    public int getToolbarTextColor() {
        return ON_PRIMARY;
    }

    public int getStatusBarColor() {
        return PRIMARY_DARK;
    }

    /**
     * The colour named by a standing's colour key, a colour name or "#rrggbb". Any other key is
     * drawn in the accent colour.
     */
    public int getStandingColor(String colorKey) {
        if (colorKey != null) {
            try {
                // Color.parseColor also accepts "#AARRGGBB" and throws IllegalArgumentException
                // for unknown names. Example: "#808080" returns that colour, while "gold-ish"
                // falls through to ACCENT.
                return Color.parseColor(colorKey);
            } catch (IllegalArgumentException e) {
                // not a colour name: falls back to the accent colour
            }
        }
        return ACCENT;
    }

    public void applyBackground(View view) {
        // The view must be non-null; FragmentHelper passes getView() here.
        view.setBackgroundColor(getBackgroundColor());
    }

    public void applyCardTheme(View view) {
        view.setBackgroundColor(getCardColor());
    }

    /**
     * A page: the background colour behind the given texts.
     */
    public void stylePage(View page, List<TextView> texts) {
        applyBackground(page);
        styleTextViews(texts);
    }

    /**
     * A card: the card colour behind the given texts.
     */
    public void styleCard(View card, List<TextView> texts) {
        applyCardTheme(card);
        styleTextViews(texts);
    }

    public void styleTextViews(List<TextView> texts) {
        for (TextView text : texts) {
            text.setTextColor(getTextColor());
        }
    }

    public void styleButtons(List<Button> buttons) {
        for (Button button : buttons) {
            button.setBackgroundColor(getButtonColor());
            button.setTextColor(getButtonTextColor());
        }
    }

    /**
     * Tab titles in the toolbar text colour, the unselected ones dimmed.
     */
    public void applyTabStyle(TabLayout tabs) {
        int selected = getToolbarTextColor();
        // setTabTextColors takes the normal colour first and the selected one second. Unselected
        // tabs get ImageUtils.withAlpha of the toolbar text colour with factor 0.7f.
        tabs.setTabTextColors(ImageUtils.withAlpha(selected, 0.7f), selected);
    }
}
