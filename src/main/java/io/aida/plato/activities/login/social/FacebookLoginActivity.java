/*
 * Gives PlainScreenActivity its title string; everything else, including the listing of intent
 * extras, is inherited unchanged.
 */
package io.aida.plato.activities.login.social;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The login screen for login type SocialLogin. A plain screen stating what it is and the extras it
 * got; nobody is signed in here.
 */
public class FacebookLoginActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Login: SocialLogin";
    }
}
