/*
 * Checks AppConfig's landing activity, locale and app name against stored state, under Robolectric
 * with AppTest's levels. The landing activity is checked before and after content is downloaded,
 * so the test relies on ContentLoader storing the event.
 */
package io.aida.plato;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.activities.navigation.MarketplaceNavigationActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.repository.EventRepository;

import static org.junit.Assert.*;

public class AppConfigTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void landingActivityFollowsTheStoredEventsNavigationType() {
        // Before any content is stored, the splash screen is the landing activity.
        assertEquals(SplashActivity.class, AppConfig.getLandingActivity(app, EVENT));
        assertTrue(new ContentLoader(app, EVENT).download());
        assertEquals(DrawerNavigationActivity.class, AppConfig.getLandingActivity(app, EVENT));
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        // The default level's downloaded event gives a different navigation type from EVENT, so
        // each level is read from its own stored event.
        assertEquals(TopTabsNavigationActivity.class, AppConfig.getLandingActivity(app, AppConfig.defaultLevel));
        Level market = Level.of("P", "D", "market");
        // Only navigation_type is set, on a level of its own, so the value 2 alone chooses the
        // marketplace screen.
        new EventRepository(app, market).save("{\"settings\":{\"navigation_type\":2}}");
        assertEquals(MarketplaceNavigationActivity.class, AppConfig.getLandingActivity(app, market));
    }

    @Test
    public void localeFromStoredLanguageAndAppName() {
        // With no stored language, the device's default locale is used.
        assertEquals(Locale.getDefault(), AppConfig.getLocale(app, EVENT));
        AppPreferences.setLanguage(app, EVENT, "fr");
        assertEquals(new Locale("fr"), AppConfig.getLocale(app, EVENT));
        assertEquals("Plato", AppConfig.getAppName(app));
    }
}
