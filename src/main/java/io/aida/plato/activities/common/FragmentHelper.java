/*
 * Stateless helper; attach needs the fragment's view to exist, so call it only after onCreateView
 * has run.
 */
package io.aida.plato.activities.common;

import android.support.v4.app.Fragment;

/**
 * Attaches a fragment's view to the theme: its whole page takes the theme background.
 */
public class FragmentHelper {

    public void attach(Fragment fragment, ThemeHelper theme) {
        theme.applyBackground(fragment.getView());
    }
}
