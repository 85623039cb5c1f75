package io.aida.plato.activities.navigation;

/**
 * The landing screen for navigation type any other.
 */
public class TopTabsNavigationActivity extends LandingActivity {
}
