package io.aida.plato.activities.splash;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The upgrade-required screen (started with a "level" extra). A plain screen stating what it is
 * and the extras it got.
 */
public class UpgradeActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Upgrade required";
    }
}
