/*
 * Supplies only the title shown by PlainScreenActivity; the layout and the extras listing come
 * unchanged from the superclass.
 */
package io.aida.plato.activities.login.active_directory;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type ADLogin. A plain screen stating what it is and the extras it
 * got; nobody is signed in here.
 */
public class ADLoginActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: ADLogin";
    }
}
