/*
 * Supplies only the screen title to PlainScreenActivity, which builds the screen, so no language
 * choice is stored.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The language selection screen (started with a "level" extra). A plain screen stating what it is
 * and the extras it got; no language is chosen here.
 */
public class LanguageSelectionModalActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Language selection";
    }
}
