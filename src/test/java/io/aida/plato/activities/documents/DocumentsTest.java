/*
 * Robolectric tests of the documents module, run against the test server that AppTest provides.
 * The module has three entry points: the landing grid of document cards with their download icons,
 * the direct modal, and the activity that opens a document by id. Each test first stores the
 * default level's and the event's content. It then builds an activity, drives it with clicks,
 * EventBus refreshes or direct onBindViewHolder calls, and uses waitFor to let background work
 * finish. Checks cover started intents, toasts, files in the documents or download directory, and
 * the local record stores. landingList must run before nextStarted(landing), because it is what
 * assigns landing.
 */
package io.aida.plato.activities.documents;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.components.refresh.RefreshEvent;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.DocGroupLoader;
import io.aida.plato.download.DocumentLoader;
import io.aida.plato.download.DocumentRecordStore;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.model.DocumentView;
import io.aida.plato.repository.RecordRepository;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppTest {

    /**
     * Server path of the recorded document views for the "docs" feature. serverViews counts its
     * entries, and modalFailedDownloadShowsRetry derives the document's own path from it by
     * swapping the tail.
     */
    private static final String VIEWS = "platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/feature_selections/docs/document_views";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until landingList runs; each landingList call replaces it with a freshly built
     * activity.
     */
    private Activity landing;

    @Before
    public void storeEvents() {
        // Each download must return true, so a failed content fetch fails here rather than later
        // as an empty screen.
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        assertTrue(new ContentLoader(app, EVENT).download());
    }

    /** The landing screen on the "Documents" module, after a refresh has fetched its groups. */
    private RecyclerView landingList() {
        // setup() drives the activity through create, start and resume before the list is looked
        // up.
        landing = Robolectric.buildActivity(DrawerNavigationActivity.class,
                new Intent(app, DrawerNavigationActivity.class).putExtra("level", EVENT)).setup().get();
        RecyclerView list = landing.findViewById(R.id.list);
        // The refresh starts the group fetch, and the wait holds until exactly two cards are
        // bound.
        EventBus.getDefault().post(new RefreshEvent(null));
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private Intent nextStarted(Activity activity) {
        // peek leaves the intent in place while waiting; getNextStartedActivity then consumes it,
        // so each started activity is returned once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpensPdf(Intent intent, File dir) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The view intent's data is a file path; the file must sit directly in dir and be
        // non-empty, so a missing or zero-length download fails.
        File file = new File(intent.getData().getPath());
        assertEquals(dir, file.getParentFile());
        assertTrue(file.length() > 0);
    }

    private void storeGroups() {
        // A one-element array lets the lambda write the fetch's success flag; a failed fetch
        // leaves it false and the wait keeps going.
        boolean[] done = {false};
        new DocGroupLoader(app, "docs", EVENT).fetchRemote((success, groups) -> done[0] = success);
        waitFor(() -> done[0]);
    }

    @Test
    public void listShowsFirstGroupAndRerendersOnlyWhenChanged() {
        // Before any screen has fetched, the loader's cache holds no first group.
        assertNull(new DocGroupLoader(app, "docs", EVENT).getCached().getFirst());
        RecyclerView list = landingList();
        // The cards are laid out in a two-column grid.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View programme = list.getChildAt(0), plan = list.getChildAt(1);
        assertEquals("Programme", ((TextView) programme.findViewById(R.id.title)).getText().toString());
        // Only the first card shows its download card; the second has it GONE and shows the PDF
        // placeholder drawable as its image.
        assertEquals(View.VISIBLE, programme.findViewById(R.id.download_card).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.download_card).getVisibility());
        assertEquals(R.drawable.pdf_placeholder,
                shadowOf(((ImageView) plan.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        // A re-render would install a new adapter, so keeping this instance lets assertSame detect
        // one.
        RecyclerView.Adapter shown = list.getAdapter();
        EventBus.getDefault().post(new RefreshEvent(null));
        storeGroups(); // a later fetch of the same groups, done about when the refresh's fetch is,
        long end = System.currentTimeMillis() + 1000; // then time for a re-render, if any
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void cardTapDownloadsOpensAndRecordsOneView() throws Exception {
        // With an attendee identity set, opening a document records a view.
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        RecyclerView list = landingList();
        File dir = FileUtils.getDocumentsDir(app, EVENT);
        assertFalse(new File(dir, "programme.pdf").exists());

        // An anonymous subclass supplies create so the local "document_views" records of "docs"
        // parse as DocumentView.
        RecordRepository<DocumentView> views = new RecordRepository<DocumentView>(app, EVENT, "docs", "document_views") {
            protected DocumentView create(JSONObject json) {
                return new DocumentView(json);
            }
        };
        for (int tap = 0; tap < 2; tap++) { // the second opens the stored file and sends no view
            list.getChildAt(0).performClick();
            assertOpensPdf(nextStarted(landing), dir);
            // The wait lasts until no local view is still unsent, and only then is the server
            // count read; it stays 1 after both taps.
            waitFor(() -> views.getDirty().isEmpty());
            assertEquals(1, serverViews());
        }
        // Two taps leave a single local view record.
        assertEquals(1, views.getAll().size());
    }

    /**
     * server.list throws checked exceptions; wrapping them lets this helper be called directly
     * inside assertions.
     */
    private int serverViews() {
        try {
            return server.list(VIEWS).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void cardTapWithoutPdfViewerSaysSoAndOpensTheStore() {
        RecyclerView list = landingList();
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // PDF view intent fails while the store intent registered below resolves.
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);

        list.getChildAt(1).performClick();
        // Only the intent's data is compared, because the started intent is built by the app and
        // not the same object as store.
        assertEquals(store.getData(), nextStarted(landing).getData());
        assertEquals("Please install a PDF viewer to open this document", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadIconNeedsLoginThenDownloadsAndRecordsOnce() throws Exception {
        // Without an identity, the download icon starts the login activity configured under
        // "PhonePinLogin" instead of downloading.
        landingList().getChildAt(0).findViewById(R.id.download).performClick();
        assertEquals(AppConfig.getLoginActivity("PhonePinLogin").getName(),
                nextStarted(landing).getComponent().getClassName());

        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        // The landing screen is rebuilt so the card binds with the identity now set; landing is
        // reassigned to it.
        ImageView icon = landingList().getChildAt(0).findViewById(R.id.download);
        DocumentRecordStore records = new DocumentRecordStore(app, "docs", EVENT);
        // NATIVE graphics mode gives the icon real pixels, so sameAs can tell the before and after
        // icons apart.
        Bitmap download = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        icon.performClick();
        waitFor(() -> records.findById("doc-1") != null);
        assertTrue(new File(FileUtils.getDocumentsDir(app, EVENT), "programme.pdf").exists());
        assertEquals("Document downloaded", ShadowToast.getTextOfLatestToast());
        Bitmap downloaded = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertFalse(downloaded.sameAs(download));

        // A second tap on a downloaded document shows no toast, keeps the same bitmap and adds no
        // record.
        int toasts = ShadowToast.shownToastCount();
        icon.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(downloaded, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(1, records.getAll().size());
    }

    @Test
    public void downloadsEndingAfterARebindActForTheTappedDocument() throws Exception {
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        RecyclerView list = landingList();
        View card = list.getChildAt(0);
        ImageView icon = card.findViewById(R.id.download);
        Object shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        DocumentRecordStore records = new DocumentRecordStore(app, "docs", EVENT);
        icon.performClick();
        // The card is rebound to the second document while the download runs. The finishing
        // download must record doc-1, not doc-2, and leave the icon alone because the card now
        // shows another document.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card), 1);
        waitFor(() -> records.findById("doc-1") != null);
        assertNull(records.findById("doc-2"));
        assertSame(shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        // The stored file is deleted so the next card tap downloads again. The card is rebound
        // between the tap and the download's end, and the view must still be recorded for doc-1.
        assertTrue(new File(FileUtils.getDocumentsDir(app, EVENT), "programme.pdf").delete());
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card), 0);
        card.performClick();
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card), 1);
        nextStarted(landing);
        DocumentLoader views = new DocumentLoader(app, "docs", EVENT);
        waitFor(() -> views.findById("doc-1") != null);
        assertNull(views.findById("doc-2"));
    }

    @Test
    public void failedDownloadsHideProgressAndSaySo() throws Exception {
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        View card = landingList().getChildAt(0);
        // the server answers 404, whose body Ion writes into the file too
        Files.delete(served("platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/media/programme.pdf"));
        // Once the source file is removed, the card tap's download fails. The toast appears, the
        // progress view is hidden and no file is left in the documents directory.
        card.performClick();
        waitFor(() -> "Unable to load the document".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.progress).getVisibility());
        assertFalse(new File(FileUtils.getDocumentsDir(app, EVENT), "programme.pdf").exists());
        // The reset makes the next wait pass only on a toast from the icon tap.
        ShadowToast.reset();
        card.findViewById(R.id.download).performClick();
        waitFor(() -> "Unable to load the document".equals(ShadowToast.getTextOfLatestToast()));
        // A failed icon download stores no document record.
        assertNull(new DocumentRecordStore(app, "docs", EVENT).findById("doc-1"));
    }

    /**
     * The caller's intent keeps its own extras, such as feature_id, while class, level and item_id
     * are set here.
     */
    private DocumentDirectModalActivity startModal(Intent extras) {
        return Robolectric.buildActivity(DocumentDirectModalActivity.class,
                extras.setClass(app, DocumentDirectModalActivity.class).putExtra("level", EVENT)
                        .putExtra("item_id", "doc-1")).setup().get();
    }

    @Test
    public void modalDownloadsIntoEmptiedFolderOpensAndRecordsUnderDocumentsModule() throws Exception {
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        File dir = FileUtils.getDownloadDir(app, EVENT);
        File stale = new File(dir, "stale");
        // A leftover file in the download directory; the modal empties the folder first, so only
        // the new PDF remains.
        assertTrue(stale.createNewFile());

        DocumentDirectModalActivity activity = startModal(new Intent());
        assertOpensPdf(nextStarted(activity), dir);
        assertTrue(activity.isFinishing());
        assertFalse(stale.exists());
        assertEquals(1, dir.listFiles().length);
        DocumentFragment fragment = (DocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The progress overlay is still visible when the activity finishes after opening the PDF.
        assertEquals(View.VISIBLE, fragment.progressOverlay.getVisibility());
        // The document is stored under the "docs" module even though no feature_id was passed.
        assertNotNull(new DocumentLoader(app, "docs", EVENT).findById("doc-1"));
    }

    @Test
    public void modalFailedFetchShowsRetryAndRetryFetchesAgain() throws Exception {
        // The server is stopped before the modal starts, so its fetch fails and shows the retry
        // overlay, the toast and a hidden loading overlay.
        server.stop();
        DocumentDirectModalActivity activity = startModal(new Intent().putExtra("feature_id", "docs"));
        DocumentFragment fragment = (DocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> fragment.retryOverlay.getVisibility() == View.VISIBLE);
        assertEquals("Unable to load the document", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, fragment.loadingOverlay.getVisibility());

        // The restarted server's address is written back into AppConfig.baseUrl so the retry
        // reaches it.
        AppConfig.baseUrl = server.start();
        fragment.retryButton.performClick();
        assertOpensPdf(nextStarted(activity), FileUtils.getDownloadDir(app, EVENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modalFailedDownloadShowsRetry() throws Exception {
        // A PUT replaces doc-1 on the test server with a url to a file the server lacks, so the
        // fetch succeeds but the download fails.
        HttpURLConnection put = (HttpURLConnection) new URL(AppConfig.baseUrl + "/"
                + VIEWS.replace("feature_selections/docs/document_views", "documents/doc-1")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(("{\"url\":\"" + AppConfig.baseUrl + "/missing.pdf\"}").getBytes());
        assertEquals(200, put.getResponseCode());
        DocumentDirectModalActivity activity = startModal(new Intent());
        DocumentFragment fragment = (DocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> fragment.retryOverlay.getVisibility() == View.VISIBLE);
        // After the failed download, nothing is started and the modal stays open.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private DocumentOpenActivity startOpen(String itemId) {
        return Robolectric.buildActivity(DocumentOpenActivity.class, new Intent(app, DocumentOpenActivity.class)
                .putExtra("level", EVENT).putExtra("feature_id", "docs").putExtra("item_id", itemId)).setup().get();
    }

    /**
     * The empty view is read as the third child of the fragment's root view, so reordering that
     * layout breaks this check.
     */
    private boolean emptyShown(DocumentOpenActivity activity) {
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        return root.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openFindsTheDocumentInTheStoredGroupAndOpensIt() throws IOException {
        // Groups are stored first so the open activity finds doc-2 in the stored group.
        storeGroups();
        DocumentOpenActivity activity = startOpen("doc-2");
        assertOpensPdf(nextStarted(activity), FileUtils.getDownloadDir(app, EVENT));
        assertFalse(emptyShown(activity));
        // The second open has no viewer that resolves, so it must toast instead of crashing.
        shadowOf(app).checkActivities(true);
        startOpen("doc-2");
        waitFor(() -> "Please install a PDF viewer to open this document".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openShowsEmptyWithNoGroupOrNoMatch() {
        // Three cases must each show the empty view: no stored group, a stored group without
        // doc-9, and a stopped server with no stored match.
        DocumentOpenActivity noGroup = startOpen("doc-2");
        waitFor(() -> emptyShown(noGroup));
        storeGroups();
        DocumentOpenActivity noMatch = startOpen("doc-9");
        waitFor(() -> emptyShown(noMatch));
        assertNull(shadowOf(noMatch).peekNextStartedActivity());
        server.stop();
        DocumentOpenActivity failed = startOpen("doc-2");
        waitFor(() -> emptyShown(failed));
        assertNull(shadowOf(failed).peekNextStartedActivity());
    }
}
