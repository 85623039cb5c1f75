/*
 * Drives the container's event list on TopTabsNavigationActivity: the grid of stored events, the
 * search box whose results can join an event, and the QR scan flow. Each test downloads the
 * default level's content and builds the landing through `startLanding`, keeping the controller so
 * a test can later destroy the activity. `store` reads and writes the list the screen stores
 * joined events in, so tests seed it and count it. Cards are read through `text`, which returns
 * null until a view exists at that position, so `waitFor` can poll it.
 */
package io.aida.plato.activities.container.my_events;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.EventStore;
import io.aida.plato.model.Event;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContainerMyEventsFragementTest extends AppTest {

    /**
     * Joining by scan adds to this store, as the count check after a scan shows.
     */
    private final EventStore store = new EventStore(RuntimeEnvironment.getApplication(), "YOUR_ORGANISATION_ID", AppConfig.defaultLevel);

    @Test
    public void showsStoredEventsThenReplacesEachInPlaceByTheServersCopy() throws Exception {
        // Both events are seeded locally. Below, demo-event takes the server's name while
        // gone-event keeps its stored one.
        store.add(event("demo-event", "Old name"), false);
        store.add(event("gone-event", "Gone"), false);
        // The first event's order is kept, to check the server copy replaces it in place with the
        // same order.
        long order = store.getCachedEvents().get(0).getOrder();
        RecyclerView grid = (RecyclerView) startLanding().findViewById(R.id.list);

        waitFor(() -> "Demo Conference".equals(text(grid, 0, R.id.title)) && "Gone".equals(text(grid, 1, R.id.title)));
        waitFor(() -> ((ImageView) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.app_icon)).getDrawable() != null);
        assertEquals("Two days of talks", text(grid, 0, R.id.short_desc));
        // The grid has three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Event stored = store.getCachedEvents().get(0);
        assertEquals("Demo Conference " + order, stored.getName() + " " + stored.getOrder());

        boolean[] completed = {false};
        // RefreshEvent carries a callback that must run once the list's reload finishes.
        EventBus.getDefault().post(new RefreshEvent(() -> completed[0] = true));
        waitFor(() -> completed[0]);
    }

    @Test
    public void searchShowsTheEventOfACodeAndJoinStoresAndOpensIt() throws Exception {
        Activity activity = startLanding();
        EditText query = (EditText) ((ViewGroup) activity.findViewById(R.id.search_component)).getChildAt(0);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_list);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.list);

        query.setText("demo");
        // Typing hides the grid at once, before any result arrives.
        assertEquals(View.GONE, grid.getVisibility());
        waitFor(() -> "JOIN".equals(text(results, 0, R.id.join)));
        assertEquals("Demo Conference", text(results, 0, R.id.title));

        query.setText("nope");
        // After 1.5 s of real time, the results still show the earlier match although "nope" was
        // typed.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Demo Conference", text(results, 0, R.id.title));

        // Joining must open PreSplashActivity for EVENT, store its content, hide the results and
        // show the grid again with the event.
        results.getLayoutManager().findViewByPosition(0).findViewById(R.id.join).performClick();
        assertOpened(activity);
        assertNotNull(new ContentLoader(activity, EVENT).getEvent());
        assertEquals(View.GONE, results.getVisibility());
        waitFor(() -> "Demo Conference".equals(text(grid, 0, R.id.title)));

        // Matching ignores case, and an event already stored shows OPEN instead of JOIN.
        query.setText("DEMO");
        waitFor(() -> "OPEN".equals(text(results, 0, R.id.join)));
    }

    @Test
    public void aScannedCodeAddsAndOpensTheEvent() throws Exception {
        Activity activity = startLanding();
        ShadowActivity.IntentForResult scan = scan(activity);
        assertEquals(ScanQrCodeModalActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request started from a fragment carries the
        // fragment index in the upper bits.
        assertEquals(1010, scan.requestCode & 0xffff);
        Activity modal = Robolectric.buildActivity(ScanQrCodeModalActivity.class, scan.intent).setup().get();
        // Backing out gives a cancelled result, which must open nothing.
        modal.onBackPressed();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        scan = scan(activity);
        modal = Robolectric.buildActivity(ScanQrCodeModalActivity.class, scan.intent).setup().get();
        // The modal's content is a form whose first child is the code field and whose second is
        // the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) modal.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("demo");
        form.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertOpened(activity);
        assertEquals(1, store.getCachedEvents().size());

        // A result carrying an unknown code shows this toast and opens nothing.
        shadowOf(activity).receiveResult(scan(activity).intent, Activity.RESULT_OK, new Intent().putExtra("data", "NOPE"));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Unable to add app, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // the user leaves before the lookup of a scanned code answers
        shadowOf(activity).receiveResult(scan(activity).intent, Activity.RESULT_OK, new Intent().putExtra("data", "DEMO"));
        // The loading view is shown while the lookup runs. Destroying the landing before the
        // answer must still end with it hidden, without an exception.
        View loading = activity.findViewById(R.id.loading_container);
        landing.pause().stop().destroy();
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Kept so a test can take the landing through pause, stop and destroy.
     */
    private ActivityController<TopTabsNavigationActivity> landing;

    private Activity startLanding() {
        // The default level's content must be present before the landing can be built for it.
        assertTrue(new ContentLoader(RuntimeEnvironment.getApplication(), AppConfig.defaultLevel).download());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopTabsNavigationActivity.class);
        landing = Robolectric.buildActivity(TopTabsNavigationActivity.class, intent.putExtra("level", AppConfig.defaultLevel)).setup();
        return landing.get();
    }

    private static ShadowActivity.IntentForResult scan(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.search_component)).getChildAt(1).performClick();
        // A for-result launch is recorded in both of the shadow's queues. Taking it from the plain
        // queue keeps later `peekNextStartedActivity` checks from seeing the scanner.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void assertOpened(Activity activity) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreSplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(EVENT, opened.getParcelableExtra("level"));
    }

    private static String text(RecyclerView list, int position, int id) {
        View card = list.getLayoutManager().findViewByPosition(position);
        // Null while the layout manager has no view at that position yet.
        return card == null ? null : ((TextView) card.findViewById(id)).getText().toString();
    }

    private static Event event(String id, String name) throws Exception {
        // org.json accepts the unquoted keys and values; id and name are added to each copy.
        return new Event(new JSONObject("{platform_id: YOUR_CONTAINER_APP_KEY, domain_id: YOUR_DOMAIN_ID}").put("id", id).put("name", name));
    }
}
