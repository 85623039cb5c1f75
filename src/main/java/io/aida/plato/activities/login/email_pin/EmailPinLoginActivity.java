/*
 * Provides nothing but its title string; the inherited onCreate builds the screen and prints each
 * intent extra beneath that title.
 */
package io.aida.plato.activities.login.email_pin;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type EmailPinLogin (and unknown types). A plain screen stating what
 * it is and the extras it got; nobody is signed in here.
 */
public class EmailPinLoginActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: EmailPinLogin";
    }
}
