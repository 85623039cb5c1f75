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
import io.aida.plato.download.base.ModuleLoader;
import io.aida.plato.model.DocumentView;
import io.aida.plato.util.JsonBuilder;

import static org.junit.Assert.*;

public class ModuleDownloaderTest extends AppTest {

    /** The sample level of the tests of loaders and stores. */
    public static final Level SYNC = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "sync-event");

    /** What the server holds in a collection of a feature of SYNC. */
    public static JSONArray sent(server.PlatformServer server, String featureId, String collection) {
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

    private static String stored(ModuleLoader... loaders) {
        String text = "";
        for (ModuleLoader loader : loaders) {
            text += loader.getCached();
        }
        return text;
    }

    @Test
    public void landingStoresTheListOfEveryModule() {
        Got.of(new UserLoader(app, SYNC)::load);
        new DocumentLoader(app, "docs", SYNC).storeLocal(new DocumentView(new JsonBuilder().put("item_id", "doc-1").build()));
        Robolectric.buildActivity(DrawerNavigationActivity.class,
                new Intent(app, DrawerNavigationActivity.class).putExtra("level", SYNC)).setup();

        ModuleLoader[] loaders = {new PollLoader(app, "polls", SYNC), new AgendaLoader(app, "agenda", SYNC),
                new AgendaSpeakerLoader(app, "agenda", SYNC), new WorkforceLoader(app, "crew", SYNC),
                new WorkforceRoleLoader(app, "crew", SYNC, "lead"), new EventCalendarLoader(app, "cal", SYNC),
                new EventCalendarDayLoader(app, "cal", SYNC), new AssessmentLoader(app, "quiz", SYNC),
                new SurveyLoader(app, "survey", SYNC), new SurveyResultLoader(app, "survey", SYNC),
                new PuzzleLoader(app, "puzzle", SYNC), new GalleryLoader(app, "gallery", SYNC, null),
                new BlogLoader(app, "blogs", SYNC), new PresentationLoader(app, "slides", SYNC),
                new PresentationLoader(app, "course", SYNC), new SurveyLoader(app, "course", SYNC),
                new AssessmentLoader(app, "course", SYNC)};
        // the documents module stores its groups and sends the view not yet sent
        waitFor(() -> !stored(loaders).contains("null") && sent(server, "docs", "document_views").length() == 1
                && new DocGroupLoader(app, "docs", SYNC).getCached().size() == 1);
        assertEquals("[\"poll\"][\"item\"][\"speaker\"][\"worker\"][\"lead task\"][\"event\"][\"day\"][\"assessment\"][\"survey\"]"
                + "[\"result\"][\"puzzle\"][\"photo\"][\"blog\"][\"slide\"][\"lesson\"][\"course survey\"][\"exam\"]", stored(loaders));
        // the server fails this module's list
        assertNull(new PollLoader(app, "broken", SYNC).getCached());
    }

    @Test
    public void aFailureWhileQueuingIsReportedAndEndsTheSync() {
        // no user stored yet, so the workforce module has no role id
        new ModuleDownloader().syncModules(app, SYNC);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable instanceof NullPointerException));
        waitFor(() -> new AgendaLoader(app, "agenda", SYNC).getCached() != null);
        assertNull(new EventCalendarLoader(app, "cal", SYNC).getCached());
    }
}
