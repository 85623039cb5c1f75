/*
 * Supplies only the screen title to PlainScreenActivity, which builds the screen, so nothing here
 * reads or saves profile data.
 */
package io.aida.plato.activities.profile;

import io.aida.plato.activities.common.PlainScreenActivity;

/**
 * The profile editor (started with "level" and "post_login" extras). A plain screen stating what
 * it is and the extras it got; no profile is edited here.
 */
public class EditProfileModalActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Edit profile";
    }
}
