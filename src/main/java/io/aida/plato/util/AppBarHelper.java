/*
 * Sets an app bar's elevation to zero through ViewCompat, which ignores the call on platforms
 * without elevation.
 */
package io.aida.plato.util;

import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

public class AppBarHelper {

    /**
     * Flattens the app bar: no shadow under it.
     */
    public static void setup(ViewGroup appBar) {
        ViewCompat.setElevation(appBar, 0);
    }
}
