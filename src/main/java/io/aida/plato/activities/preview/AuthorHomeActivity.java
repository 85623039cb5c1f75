/*
 * Supplies only the screen title; everything else the screen shows comes from PlainScreenActivity,
 * which this class extends.
 */
package io.aida.plato.activities.preview;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The author-mode home screen (started with a "level" extra). A plain screen stating what it is
 * and the extras it got.
 */
public class AuthorHomeActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Author home";
    }
}
