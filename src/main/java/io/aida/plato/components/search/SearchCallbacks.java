/*
 * Callback contract that a screen implements and passes to SearchComponent.setup.
 */
package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;

import io.aida.plato.activities.common.ThemeHelper;

/**
 * What a SearchComponent reports to its screen.
 */
public abstract class SearchCallbacks {

    /**
     * The first character has been typed.
     */
    protected abstract void onSearchStarted();

    /**
     * The icon of the scan button, asked for once in setup when the button is shown.
     */
    protected abstract Bitmap createScanIcon(Context context, ThemeHelper themeHelper);

    /**
     * The component is passed along so the handler can call clear() on it, for example once a scan
     * finishes.
     */
    protected abstract void onScanClicked(SearchComponent searchComponent);

    /**
     * The query was emptied, by the user or by clear().
     */
    protected abstract void onSearchCleared();

    /**
     * Every change of a non-empty query.
     */
    protected abstract void onQueryChanged(String query);
}
