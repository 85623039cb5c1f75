/*
 * Returns a fixed title for PlainScreenActivity, which builds the layout and lists the intent's
 * extras as text lines.
 */
package io.aida.plato.activities.login.phone_pin;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type PhonePinLogin. A plain screen stating what it is and the extras
 * it got; nobody is signed in here.
 */
public class PhonePinStartActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: PhonePinLogin";
    }
}
