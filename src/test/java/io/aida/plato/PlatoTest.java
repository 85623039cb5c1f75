/*
 * Exercises the Plato application object: what its startup leaves in place, how the device id is
 * chosen once, and which screen each EventBus event opens. Most tests post an event or call into
 * the app, then take the next activity the application started from Robolectric's shadow.
 * `lastStarted` requires every such launch to use exactly the new-task and clear-task flags, and
 * `assertScreen` checks the class and the `level` extra. `reportedUser` and `field` read
 * Crashlytics and Picasso state back through the log and reflection.
 */
package io.aida.plato;

import android.app.Activity;
import android.content.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.login.*;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.*;
import io.aida.plato.components.device.DeviceIdProvider;
import io.aida.plato.components.gcm.RegistrationIntentService;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.UserLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;
import io.aida.plato.repository.UserRepository;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlatoTest extends AppTest {

    /**
     * The Application Robolectric created for this test; its `onCreate` has already run, which the
     * first test checks the effects of.
     */
    private final Plato app = (Plato) RuntimeEnvironment.getApplication();

    @Test
    public void startUpSetsUpDeviceIdStoragePicassoBusAndPushRegistration() throws Exception {
        assertNotNull(AppPreferences.getDeviceId(app));
        assertTrue(FileUtils.getStorageFile(app).exists());
        assertTrue(EventBus.getDefault().isRegistered(app));
        // The downloader is reached through the private fields dispatcher, downloader and client.
        // 40 * 1024 * 1024 is 41943040 bytes, the expected disk cache size.
        Object downloader = field(field(com.squareup.picasso.Picasso.with(app), "dispatcher"), "downloader");
        assertEquals(40 * 1024 * 1024, ((com.squareup.okhttp.OkHttpClient) field(downloader, "client")).getCache().getMaxSize());

        // Robolectric records started services without running them, so the registration service
        // is run by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // One-element array so the anonymous receiver can set it.
        final boolean[] completed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        // `handleIntent` runs the service's work on this thread, but the completion broadcast may
        // still come later, hence `waitFor`.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        waitFor(() -> completed[0]);
        assertNotNull(AppPreferences.getPushToken(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void deviceIdIsMadeOnceFromTheProviderElseRandom() {
        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With no stored id and no ANDROID_ID, `ensureDeviceId` must fall back to a random UUID;
        // fromString throws if the stored value is not one.
        prefs.edit().remove("DEVICE_ID").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        AppPreferences.ensureDeviceId(app);
        assertNotNull(java.util.UUID.fromString(AppPreferences.getDeviceId(app)));

        prefs.edit().remove("DEVICE_ID").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // The id the provider derives from ANDROID_ID a1 and the default organisation, which
        // ensureDeviceId is expected to store.
        String fromProvider = DeviceIdProvider.fetchDeviceId(app, AppConfig.defaultLevel.getOrganisationId());
        AppPreferences.ensureDeviceId(app);
        // ensureDeviceId runs again under a different ANDROID_ID, yet the stored id stays the
        // first one, so it is made only once.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        AppPreferences.ensureDeviceId(app);
        assertEquals(fromProvider, AppPreferences.getDeviceId(app));
    }

    @Test
    public void crashReportUserFollowsDefaultLevelLoginAndLogoutRestartsTheLevel() {
        Level level = AppConfig.defaultLevel;
        // The user record and the attendee identity are both stored before the login event, so the
        // subscriber can report id, email and name.
        new UserRepository(app, level).save("{\"id\":\"u1\",\"name\":\"Ann\",\"email\":\"ann@x\"}");
        AppPreferences.setAttendeeIdentity(app, level, "u1");
        EventBus.getDefault().post(new LoginCompletedEvent(level));
        // The reported user is read back from the log, so `waitFor` retries until the subscriber
        // has set it.
        waitFor(() -> reportedUser().contains("id=u1, email=ann@x, name=Ann"));

        // Logout must clear the stored user and the identity, reset the reported fields to null
        // and restart the level at FirstTimeDownloadActivity.
        EventBus.getDefault().post(new LogoutEvent(level));
        assertNull(new UserLoader(app, level).getUser());
        assertFalse(AppPreferences.hasAttendeeIdentity(app, level));
        waitFor(() -> reportedUser().contains("id=null, email=null, name=null"));
        assertScreen(lastStarted(), FirstTimeDownloadActivity.class, level);

        assertTrue(new ContentLoader(app, level).download());
        // With content present but no attendee identity, ActionRunner must not run the action
        // (`fail` would end the test) and must open the login screen instead.
        ActionRunner.run(app, level, () -> fail());
        assertScreen(lastStarted(), EmailPinLoginActivity.class, level);
    }

    @Test
    public void loginRequiredClearsTheUserAndOpensTheEventsLoginScreen() {
        // EVENT's downloaded settings name its login type, which leads to PhonePinStartActivity;
        // the saved user must be cleared.
        assertTrue(new ContentLoader(app, EVENT).download());
        new UserRepository(app, EVENT).save("{\"id\":\"u1\"}");
        assertScreen(post(new LoginRequiredEvent(EVENT)), PhonePinStartActivity.class, EVENT);
        assertNull(new UserLoader(app, EVENT).getUser());

        // A level whose stored login_type is unknown falls back to EmailPinLoginActivity.
        Level other = Level.of("P", "D", "unknown-login");
        new EventRepository(app, other).save("{\"settings\":{\"login_type\":\"Nope\"}}");
        assertScreen(post(new LoginRequiredEvent(other)), EmailPinLoginActivity.class, other);
    }

    @Test
    public void eventsOpenTheirScreens() {
        new UserRepository(app, EVENT).save("{\"id\":\"u1\"}");
        // Going back to the default level opens its download screen and leaves EVENT's user in
        // place.
        assertScreen(post(new ReturnToDefaultLevelEvent()), FirstTimeDownloadActivity.class, AppConfig.defaultLevel);
        assertNotNull(new UserLoader(app, EVENT).getUser());

        // Set to false first, so the check below proves the login event switched it on.
        AppPreferences.setShouldCompleteProfile(app, EVENT, false);
        Intent intent = post(new LoginCompletedEvent(EVENT));
        assertTrue(AppPreferences.getShouldCompleteProfile(app, EVENT));
        assertScreen(intent, EditProfileModalActivity.class, EVENT);
        // Building the edit screen from that intent shows the post_login flag reached it.
        Activity screen = Robolectric.buildActivity(EditProfileModalActivity.class, intent).setup().get();
        assertEquals("Edit profile", ((TextView) screen.findViewById(R.id.plain_title)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.plain_text)).getText().toString().contains("post_login: true"));

        assertScreen(post(new UpgradeRequiredEvent(EVENT)), UpgradeActivity.class, EVENT);
        assertScreen(post(new LanguageSelectionRequiredEvent(EVENT)), LanguageSelectionModalActivity.class, EVENT);
    }

    @Test
    public void rangedBeaconsAreLoggedOnTheMainLooper() {
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("1").setId3("2").build();
        // The callback does not log at once; the log line is posted to the main looper, so nothing
        // appears until `waitFor` pumps it.
        app.didRangeBeaconsInRegion(Collections.singletonList(beacon), null);
        assertTrue(ShadowLog.getLogsForTag("Plato").isEmpty());
        waitFor(() -> !ShadowLog.getLogsForTag("Plato").isEmpty());
        // After the `Ranged ->` prefix comes a number (-1.0 for this built beacon), then id1, id2
        // and id3, joined by colons.
        assertEquals("Ranged -> -1.0:2f234454-cf6d-4a0f-adf2-f4911ba9ffa6:1:2", ShadowLog.getLogsForTag("Plato").get(0).msg);
    }

    private String reportedUser() {
        // The last log entry under the Crashlytics tag, after a probe exception, holds the user
        // fields currently reported. With no entry, `get` would throw.
        Crashlytics.logException(new Exception("probe"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        return logs.get(logs.size() - 1).msg;
    }

    private Intent post(Object event) {
        EventBus.getDefault().post(event);
        // The subscriber starts the screen during `post`, so the intent is already queued when
        // `lastStarted` reads it.
        return lastStarted();
    }

    private Intent lastStarted() {
        // `getNextStartedActivity` removes the intent from the queue, so each call sees the next
        // launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        return intent;
    }

    private static void assertScreen(Intent intent, Class<?> screen, Level level) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(level, intent.getParcelableExtra("level"));
    }

    /**
     * Only fields declared on the object's own class are found, not those of a superclass.
     */
    static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
