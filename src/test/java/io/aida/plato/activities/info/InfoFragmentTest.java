/*
 * Robolectric tests of the event's About module. Selecting the second landing tab shows
 * InfoFragment, which fetches info from the test server and shows call, email, location and web
 * buttons above a tab pager. The first test checks each button's intent, the first tab's sections,
 * and that a refresh with unchanged info keeps the pager adapter. The second saves an info
 * straight into the loader's cache with the server stopped, and checks that only the buttons for
 * filled fields show.
 */
package io.aida.plato.activities.info;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.InfoLoader;
import io.aida.plato.model.InfoResult;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoFragmentTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by openAbout; click reads started intents from it, so openAbout must run first.
     */
    private DrawerNavigationActivity landing;

    /** As after the container's start: its own content and the event's are stored. */
    @Before
    public void storeContent() {
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        assertTrue(new ContentLoader(app, EVENT).download());
    }

    /** Opens the landing screen of the event and its "About" (Info) module, which fetches its info. */
    private View openAbout() throws Exception {
        landing = Robolectric.buildActivity(DrawerNavigationActivity.class,
                new Intent(app, DrawerNavigationActivity.class).putExtra("level", EVENT)).setup().get();
        ((TabLayout) landing.findViewById(R.id.landing_modules)).getTabAt(1).select();
        // The fragment swap after the tab selection is not immediate, so the test waits until
        // InfoFragment is in the container.
        waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InfoFragment);
        return landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private Intent click(View view, int id) {
        view.findViewById(id).performClick();
        // Each call consumes the next started intent, so every click returns its own.
        return shadowOf(landing).getNextStartedActivity();
    }

    @Test
    public void refreshFetchesTheInfoAndShowsItsButtonsAndTabs() throws Exception {
        View view = openAbout();
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Venue", tabs.getTabAt(0).getText());
        assertEquals("Contact", tabs.getTabAt(1).getText());

        Intent call = click(view, R.id.call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+10000000000", call.getDataString());
        // The email button passes its address as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{"hello@example.org"}, click(view, R.id.email).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The location intent puts the latitude and longitude into the daddr query.
        assertEquals("http://maps.google.com/maps?daddr=52.37,4.89", click(view, R.id.location).getDataString());
        assertEquals("http://www.example.org", click(view, R.id.web).getDataString());

        // the first tab lists its sections; an empty title is hidden
        RecyclerView sections = (RecyclerView) ((TabFragmentAdapter) pager.getAdapter()).getFragments().get(0)
                .getView().findViewById(R.id.sections);
        waitFor(() -> sections.getChildCount() == 2);
        assertEquals("Where", ((TextView) sections.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, sections.getChildAt(1).findViewById(R.id.title).getVisibility());
        assertEquals("Doors open at nine.", ((TextView) sections.getChildAt(1).findViewById(R.id.content)).getText().toString());

        // an unchanged info does not rebuild the tabs
        PagerAdapter shown = pager.getAdapter();
        EventBus.getDefault().post(new RefreshEvent(null));
        // a probe taking the fragment's path (a fetch, then local loads) ends after it
        final int[] steps = {0};
        InfoLoader probe = new InfoLoader(app, "about", EVENT);
        probe.fetch((success, info) -> steps[0]++);
        waitFor(() -> steps[0] == 1);
        for (int round = 2; round <= 3; round++) {
            probe.load(new ActivityCallback<InfoResult>(landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) {
                @Override
                public void onResult(boolean success, InfoResult result) {
                    steps[0]++;
                }
            });
            final int expected = round;
            waitFor(() -> steps[0] == expected);
        }
        // The same adapter instance means the unchanged info rebuilt no tabs.
        assertSame(shown, pager.getAdapter());
    }

    @Test
    public void showsOnlyTheButtonsOfTheStoredInfosFields() throws Exception {
        // The instance initializer of an anonymous subclass reaches the loader's cache and saves
        // an info with no phone, an empty email, a website, and a latitude without a longitude.
        new InfoLoader(app, "about", EVENT) {{
            cache.save("{\"info\":{\"id\":\"about\",\"email\":\"\",\"website\":\"https://a.example\",\"latitude\":\"52.37\",\"tabs\":[]}}");
        }};
        // With the server stopped, only the cached info can be shown.
        server.stop();
        View view = openAbout();
        // Only web stays visible; call, email and location are hidden for their missing or empty
        // fields.
        waitFor(() -> view.findViewById(R.id.call).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.location).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.web).getVisibility());
        assertEquals("https://a.example", click(view, R.id.web).getDataString());
    }
}
