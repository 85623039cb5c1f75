package io.aida.plato.activities.navigation;

/**
 * The landing screen for navigation type 1.
 */
public class DrawerNavigationActivity extends LandingActivity {
}
