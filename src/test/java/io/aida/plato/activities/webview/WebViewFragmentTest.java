/*
 * Checks the event's Website module, a WebViewFragment shown inside the drawer landing screen: its
 * page load, progress bar, link handling, refresh behaviour and login gate. Content for the
 * container and for the event is downloaded before each test. openSite builds the landing screen
 * once per test and selects the module's tab, and shown reads the fragment from the container.
 * refreshAndWait uses a second PageLoader for the same feature to tell when the fragment's refresh
 * has finished.
 */
package io.aida.plato.activities.webview;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.PageLoader;
import io.aida.plato.model.Feature;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewFragmentTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by the first openSite call of a test and reused by later calls, so a second call
     * selects tabs again on the same screen.
     */
    private DrawerNavigationActivity landing;

    /** As after the container's start: its own content and the event's are stored. */
    @Before
    public void storeContent() {
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        assertTrue(new ContentLoader(app, EVENT).download());
    }

    /** Opens the landing screen of the event and its "Website" (Page) module, which fetches its page. */
    private View openSite() throws Exception {
        if (landing == null) {
            landing = Robolectric.buildActivity(DrawerNavigationActivity.class,
                    new Intent(app, DrawerNavigationActivity.class).putExtra("level", EVENT)).setup().get();
        }
        TabLayout modules = (TabLayout) landing.findViewById(R.id.landing_modules);
        // Selecting another tab first and then tab 2 makes the selection change even when tab 2 is
        // already current, so a repeat call reopens the module.
        modules.getTabAt(1).select();
        modules.getTabAt(2).select();
        assertTrue(shown() instanceof WebViewFragment);
        return shown().getView();
    }

    private Fragment shown() {
        return landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Posts a refresh event, then waits for a probe taking the fragment's path (a fetch, then local loads) after it. */
    private void refreshAndWait() {
        EventBus.getDefault().post(new RefreshEvent(null));
        final int[] steps = {0};
        PageLoader probe = new PageLoader(app, "site", EVENT);
        // The observer counts the notification from the fragment's fetch after the refresh event,
        // which brings the count to 1.
        probe.observe((success, feature) -> steps[0]++);
        waitFor(() -> steps[0] == 1);
        // Two more fetches through the probe, each bound to the shown fragment, must each raise
        // the count; waiting for 2 and then 3 ensures the work queued after the fragment's fetch
        // has run.
        for (int round = 2; round <= 3; round++) {
            probe.fetch(new ActivityCallback<Feature>(shown()) {
                @Override
                public void onResult(boolean success, Feature result) {
                    steps[0]++;
                }
            });
            final int expected = round;
            waitFor(() -> steps[0] == expected);
        }
    }

    @Test
    public void refreshLoadsThePageAndTheBarFillsAndHides() throws Exception {
        View view = openSite();
        ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.web_browser));
        MaterialProgressBar progress = (MaterialProgressBar) view.findViewById(R.id.progress);
        // Before the WebView reports a load, the bar sits at 30 and no URL is loaded.
        assertEquals(30, progress.getProgress());
        assertNull(web.getLastLoadedUrl());

        // The page URL is loaded only after these client callbacks run.
        web.performSuccessfulPageLoadClientCallbacks();
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(server.getUrl() + "/platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/media/page.html",
                web.getLastLoadedUrl());
        assertEquals(100, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Advancing the main looper by 500 ms runs the delayed hide of the full bar.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, progress.getVisibility());

        // a link with another scheme goes to an app that views it; web links stay in the WebView
        WebViewClient client = web.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading((WebView) view.findViewById(R.id.web_browser), "mailto:hello@example.org"));
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:hello@example.org", intent.getDataString());
        assertFalse(client.shouldOverrideUrlLoading((WebView) view.findViewById(R.id.web_browser), "https://example.org/"));
        assertNull(shadowOf(landing).getNextStartedActivity());

        // neither an unchanged page nor a failed fetch reloads it
        refreshAndWait();
        // The same client object shows the WebView was not set up again.
        assertSame(client, web.getWebViewClient());
        server.stop();
        refreshAndWait();
        assertSame(client, web.getWebViewClient());
    }

    @Test
    public void aPageThatRequiresLoginLoadsOnlyBehindTheLoginGate() throws Exception {
        String url = server.getUrl() + "/members.html";
        // An anonymous subclass lets the initializer reach cache, so a page that requires login is
        // saved for the site feature before any fetch.
        new PageLoader(app, "site", EVENT) {{
            cache.save("{\"page\":{\"url\":\"" + url + "\",\"requires_login\":true}}");
        }};
        // With the server stopped, the screen can only use that cached entry.
        server.stop();
        View view = openSite();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // While logged out, the fragment starts the phone-PIN login screen and loads nothing.
        assertEquals(PhonePinStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf((WebView) view.findViewById(R.id.web_browser)).getLastLoadedUrl());

        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        View again = openSite();
        // Once an identity is stored, reopening the module loads the cached URL.
        waitFor(() -> url.equals(shadowOf((WebView) again.findViewById(R.id.web_browser)).getLastLoadedUrl()));
    }
}
