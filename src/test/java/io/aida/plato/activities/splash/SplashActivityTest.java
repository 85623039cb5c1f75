/*
 * Starts the splash screen with nothing stored and follows the activities it starts until a
 * landing screen opens. It then checks that the default level's content was downloaded and shown:
 * a top-tabs landing with the level's title, a single module tab and a fragment in the container.
 */
package io.aida.plato.activities.splash;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppStart;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.LandingActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SplashActivityTest extends AppTest {

    @Test
    public void withNothingStoredDownloadsTheDefaultLevelAndLands() throws Exception {
        // With no event stored, the splash must download before it can land.
        assertNull(AppConfig.defaultLevel.getDataStore(RuntimeEnvironment.getApplication()).getEvent());

        LandingActivity landing = AppStart.follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));

        assertEquals(TopTabsNavigationActivity.class, landing.getClass());
        assertEquals("Plato events", landing.getTitle().toString());
        TabLayout modules = (TabLayout) landing.findViewById(R.id.landing_modules);
        assertEquals(1, modules.getTabCount());
        assertEquals("My events", modules.getTabAt(0).getText().toString());
        assertNotNull(landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
