/*
 * Overrides only the title; PlainScreenActivity supplies the layout and lists every intent extra
 * as a key and value line.
 */
package io.aida.plato.activities.login.email_password;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type EmailPasswordLogin. A plain screen stating what it is and the
 * extras it got; nobody is signed in here.
 */
public class EmailPasswordStartActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: EmailPasswordLogin";
    }
}
