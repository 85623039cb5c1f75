/*
 * Only the title is defined here; the superclass sets the plain layout and writes out every extra
 * the intent carried.
 */
package io.aida.plato.activities.login.external;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type ExternalLoginNoPass. A plain screen stating what it is and the
 * extras it got; nobody is signed in here.
 */
public class ExternalLoginNoPassActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: ExternalLoginNoPass";
    }
}
