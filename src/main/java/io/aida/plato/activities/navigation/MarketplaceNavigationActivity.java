package io.aida.plato.activities.navigation;

/**
 * The landing screen for navigation type 2.
 */
public class MarketplaceNavigationActivity extends LandingActivity {
}
