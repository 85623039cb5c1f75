/*
 * Checks module syncing started by the drawer landing screen: every module type of the SYNC level
 * stores its list, pending document views are sent, and a failure while queuing ends the sync.
 * Before each test, join downloads the default and SYNC content and logs in user u1. stored joins
 * each module's stored list in a fixed order, so one string comparison covers them all, and sent
 * reads what the server received.
 */
package io.aida.plato.download;

import android.app.Application;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.Got;
import io.aida.plato.Level;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.data.repository.JsonRepository;
import io.aida.plato.model.DocumentView;
import io.aida.plato.util.JsonBuilder;

import static org.junit.Assert.*;

public class ModuleDownloaderTest extends AppTest {

    /** The sample level of the tests of loaders and stores. */
    public static final Level SYNC = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "sync-event");

    /** What the server holds in a collection of a feature of SYNC. */
    public static JSONArray sent(server.PlatformServer server, String featureId, String collection) {
        // server.list throws a checked exception; wrapping it lets callers use sent inside lambdas
        // such as waitFor conditions.
        try {
            return server.list("platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/sync-event/feature_selections/"
                    + featureId + "/" + collection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void join() {
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        assertTrue(new ContentLoader(app, SYNC).download());
        AppPreferences.setAttendeeIdentity(app, SYNC, "u1");
    }

    /** The lists kept by the loaders of each module type, by table and feature. */
    private String stored() {
        String text = "";
        // Each entry is "table feature", split on the space into the repository's table and
        // feature id.
        for (String list : ("polls polls,agenda_items agenda,agenda_speakers agenda,workforce crew,workforce_roles crew,"
                + "calendar_events cal,calendar_days cal,assessments quiz,surveys survey,survey_results survey,puzzles puzzle,"
                + "gallery gallery,blogs blogs,presentations slides,presentations course,surveys course,assessments course").split(",")) {
            // A list not yet stored joins the text as "null", which is what the landing test's
            // wait watches for.
            text += new JsonRepository(app, SYNC, list.split(" ")[0], list.split(" ")[1]).loadCurrent();
        }
        return text;
    }

    @Test
    public void landingStoresTheListOfEveryModule() {
        // Loads the user first so the workforce module has its role id; the second test shows the
        // sync failing without it.
        Got.of(new UserLoader(app, SYNC)::load);
        // A view stored locally and not yet sent, which the sync must send exactly once.
        new DocumentLoader(app, "docs", SYNC).storeLocal(new DocumentView(new JsonBuilder().put("item_id", "doc-1").build()));
        Robolectric.buildActivity(DrawerNavigationActivity.class,
                new Intent(app, DrawerNavigationActivity.class).putExtra("level", SYNC)).setup();

        // the documents module stores its groups and sends the view not yet sent
        waitFor(() -> !stored().contains("null") && sent(server, "docs", "document_views").length() == 1
                && new DocGroupLoader(app, "docs", SYNC).getCached().size() == 1);
        // The expected text follows the order of the entries in stored.
        assertEquals("[\"poll\"][\"item\"][\"speaker\"][\"worker\"][\"lead task\"][\"event\"][\"day\"][\"assessment\"][\"survey\"]"
                + "[\"result\"][\"puzzle\"][\"photo\"][\"blog\"][\"slide\"][\"lesson\"][\"course survey\"][\"exam\"]", stored());
        // the server fails this module's list
        assertNull(new PollLoader(app, "broken", SYNC).getCached());
    }

    @Test
    public void aFailureWhileQueuingIsReportedAndEndsTheSync() {
        // no user stored yet, so the workforce module has no role id
        new ModuleDownloader().syncModules(app, SYNC);
        // The NullPointerException is reported through the Crashlytics log tag instead of being
        // thrown to the caller.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable instanceof NullPointerException));
        // The agenda's list still arrives but the calendar's never does, so the failure ends the
        // queue between them.
        waitFor(() -> new AgendaLoader(app, "agenda", SYNC).getCached() != null);
        assertNull(new EventCalendarLoader(app, "cal", SYNC).getCached());
    }
}
