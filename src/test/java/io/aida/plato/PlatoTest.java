package io.aida.plato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import io.aida.plato.activities.login.LoginCompletedEvent;
import io.aida.plato.activities.login.LoginRequiredEvent;
import io.aida.plato.activities.login.LogoutEvent;
import io.aida.plato.activities.login.ReturnToDefaultLevelEvent;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.LanguageSelectionRequiredEvent;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.activities.splash.UpgradeRequiredEvent;
import io.aida.plato.components.device.DeviceIdProvider;
import io.aida.plato.components.gcm.RegistrationIntentService;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.UserLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;
import io.aida.plato.repository.UserRepository;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlatoTest extends AppTest {

    private final Plato app = (Plato) RuntimeEnvironment.getApplication();

    @Test
    public void startUpSetsUpDeviceIdStoragePicassoBusAndPushRegistration() throws Exception {
        String deviceId = AppPreferences.getDeviceId(app);
        assertNotNull(deviceId);
        assertTrue(FileUtils.getStorageFile(app).exists());
        assertTrue(EventBus.getDefault().isRegistered(app));
        Object downloader = field(field(com.squareup.picasso.Picasso.with(app), "dispatcher"), "downloader");
        assertEquals(40 * 1024 * 1024, ((com.squareup.okhttp.OkHttpClient) field(downloader, "client")).getCache().getMaxSize());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        final boolean[] completed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        waitFor(() -> completed[0]);
        assertNotNull(AppPreferences.getPushToken(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void deviceIdIsMadeOnceFromTheProviderElseRandom() {
        app.getSharedPreferences("MyPref", 0).edit().remove("DEVICE_ID").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        AppPreferences.ensureDeviceId(app);
        assertEquals(36, AppPreferences.getDeviceId(app).length());

        app.getSharedPreferences("MyPref", 0).edit().remove("DEVICE_ID").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        String fromProvider = DeviceIdProvider.fetchDeviceId(app, AppConfig.defaultLevel.getOrganisationId());
        AppPreferences.ensureDeviceId(app);
        assertEquals(fromProvider, AppPreferences.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        AppPreferences.ensureDeviceId(app);
        assertEquals(fromProvider, AppPreferences.getDeviceId(app));
    }

    @Test
    public void crashReportUserFollowsDefaultLevelLoginAndLogoutRestartsTheLevel() {
        Level level = AppConfig.defaultLevel;
        new UserRepository(app, level).save("{\"id\":\"u1\",\"name\":\"Ann\",\"email\":\"ann@x\"}");
        AppPreferences.setAttendeeIdentity(app, level, "u1");
        EventBus.getDefault().post(new LoginCompletedEvent(level));
        waitFor(() -> reportedUser().contains("id=u1, email=ann@x, name=Ann"));

        EventBus.getDefault().post(new LogoutEvent(level));
        assertNull(new UserLoader(app, level).getUser());
        waitFor(() -> reportedUser().contains("id=null, email=null, name=null"));
        assertScreen(lastStarted(), FirstTimeDownloadActivity.class, level);
    }

    @Test
    public void loginRequiredClearsTheUserAndOpensTheEventsLoginScreen() {
        assertTrue(new ContentLoader(app, EVENT).download());
        new UserRepository(app, EVENT).save("{\"id\":\"u1\"}");
        Intent intent = post(new LoginRequiredEvent(EVENT));
        assertNull(new UserLoader(app, EVENT).getUser());
        assertEquals("Login: PhonePinLogin", open(intent, PhonePinStartActivity.class, EVENT));

        Level other = Level.of("P", "D", "unknown-login");
        new EventRepository(app, other).save("{\"settings\":{\"login_type\":\"Nope\"}}");
        assertScreen(post(new LoginRequiredEvent(other)), EmailPinLoginActivity.class, other);
    }

    @Test
    public void eventsOpenTheirScreens() {
        new UserRepository(app, EVENT).save("{\"id\":\"u1\"}");
        assertScreen(post(new ReturnToDefaultLevelEvent()), FirstTimeDownloadActivity.class, AppConfig.defaultLevel);
        assertNotNull(new UserLoader(app, EVENT).getUser());

        AppPreferences.setShouldCompleteProfile(app, EVENT, false);
        Intent intent = post(new LoginCompletedEvent(EVENT));
        assertTrue(AppPreferences.getShouldCompleteProfile(app, EVENT));
        assertTrue(intent.getBooleanExtra("post_login", false));
        assertEquals("Edit profile", open(intent, EditProfileModalActivity.class, EVENT));

        assertEquals("Upgrade required", open(post(new UpgradeRequiredEvent(EVENT)), UpgradeActivity.class, EVENT));
        assertEquals("Language selection",
                open(post(new LanguageSelectionRequiredEvent(EVENT)), LanguageSelectionModalActivity.class, EVENT));
    }

    @Test
    public void rangedBeaconsAreLoggedOnTheMainLooper() {
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("1").setId3("2").build();
        app.didRangeBeaconsInRegion(Collections.singletonList(beacon), null);
        assertTrue(ShadowLog.getLogsForTag("Plato").isEmpty());
        waitFor(() -> !ShadowLog.getLogsForTag("Plato").isEmpty());
        assertEquals("Ranged -> -1.0:2f234454-cf6d-4a0f-adf2-f4911ba9ffa6:1:2", ShadowLog.getLogsForTag("Plato").get(0).msg);
    }

    private String reportedUser() {
        Crashlytics.logException(new Exception("probe"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        return logs.get(logs.size() - 1).msg;
    }

    private Intent post(Object event) {
        EventBus.getDefault().post(event);
        return lastStarted();
    }

    private Intent lastStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        return intent;
    }

    private static void assertScreen(Intent intent, Class<?> screen, Level level) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(level, intent.getParcelableExtra("level"));
    }

    /** Opens the plain screen the intent names and answers the title it shows. */
    private static String open(Intent intent, Class<? extends android.app.Activity> screen, Level level) {
        assertScreen(intent, screen, level);
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.plain_title)).getText().toString();
    }

    static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
