/*
 * Application class that sets up app-wide services at startup and turns app-wide events into
 * screen changes. onCreate stores a device id, then starts crash reporting, Facebook, push
 * registration, the Picasso HTTP cache and the storage file, and finally registers for activity
 * lifecycle callbacks and the default EventBus. The onEvent handlers react to logout,
 * login-required, login-completed, upgrade, language and return-to-default events by starting a
 * single screen in a fresh task with the level attached. Lifecycle callbacks keep a static
 * foreground flag, and beacon ranging results are logged on the main thread.
 */
package io.aida.plato;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

import io.aida.plato.model.Event;
import io.aida.plato.model.User;
import io.aida.plato.activities.login.LoginCompletedEvent;
import io.aida.plato.activities.login.LoginRequiredEvent;
import io.aida.plato.activities.login.LogoutEvent;
import io.aida.plato.activities.login.ReturnToDefaultLevelEvent;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.LanguageSelectionRequiredEvent;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.activities.splash.UpgradeRequiredEvent;
import io.aida.plato.components.gcm.RegistrationIntentService;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.UserLoader;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.Action;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ActionExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public class Plato extends android.support.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, RangeNotifier,
        BootstrapNotifier {

    private List<Region> regions = new ArrayList<>();

    public static String sharedLabel = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty VM policy has no checks or penalties, so VM-level StrictMode violations are not
        // reported for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        AppPreferences.ensureDeviceId(this);
        initCrashReporting();
        initFacebookSdk();
        startPushRegistration();
        initHttpCache();
        ensureStorageFile();
        placeholderSetup();
        registerActivityLifecycleCallbacks(this);
        // From here on, events posted to the default EventBus reach the onEvent method whose
        // parameter type matches.
        de.greenrobot.event.EventBus.getDefault().register(this);
        com.karumi.dexter.Dexter.initialize(this);
  }

    private void placeholderSetup()
    {
    }

    /**
     * Clears the level's stored user and the crash report user fields, then reopens the download
     * screen for that level.
     */
    public void onEvent(LogoutEvent event) {
        Level level = event.level;
        new UserLoader(this, level).clearUser();

        Crashlytics.setUserName(null);
        Crashlytics.setUserEmail(null);
        Crashlytics.setUserIdentifier(null);

        Intent intent = new Intent(this, FirstTimeDownloadActivity.class);
        // NEW_TASK is required because the start comes from the Application context rather than an
        // Activity; CLEAR_TASK drops the existing back stack so Back cannot return to screens of
        // the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", level).build();
       startActivity(intent);

    }


    /**
     * Goes to the download screen for AppConfig.defaultLevel, without clearing any user.
     */
    public void onEvent(ReturnToDefaultLevelEvent event) {
        Intent intent = new Intent(this, FirstTimeDownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", AppConfig.defaultLevel).build();
        startActivity(intent);
    }


    public void onEvent(LoginRequiredEvent event) {
        Level level = event.level;
        new UserLoader(this, level).clearUser();

        Crashlytics.setUserName(null);
        Crashlytics.setUserEmail(null);
        Crashlytics.setUserIdentifier(null);

        // The login screen is chosen from the level's stored event settings; an unknown login type
        // opens the email PIN screen. The stored event must exist here, as getSettings is called
        // on it directly.
        Event currentLevelEvent = new ContentLoader(this, level).getEvent();
        String loginType = currentLevelEvent.getSettings().getLoginType();

        Intent intent = new Intent(this, AppConfig.getLoginActivity(loginType));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", level).build();
        startActivity(intent);
    }

    public void onEvent(LoginCompletedEvent event) {
        // The flag is committed before the profile screen starts, so that screen and later reads
        // see the level as needing profile completion.
        AppPreferences.setShouldCompleteProfile(this, event.level, true);
        Level level = event.level;
        Intent intent = new Intent(this, EditProfileModalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", level).put("post_login", true).build();
        startActivity(intent);
    }

    /**
     * Both this and the language handler replace the task with one screen for the event's level.
     */
    public void onEvent(UpgradeRequiredEvent event) {
        Level level = event.level;
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", level).build();
        startActivity(intent);
    }

    public void onEvent(LanguageSelectionRequiredEvent event) {
        Level level = event.level;
        Intent intent = new Intent(this, LanguageSelectionModalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new IntentBuilder(intent).put("level", level).build();
        startActivity(intent);
    }

    private void ensureStorageFile() {
        try{
            // Prepares storage for the default level, then creates the parent directories and an
            // empty file if the storage file does not exist; an IOException is logged and startup
            // continues.
            FileUtils.prepare(this, AppConfig.defaultLevel);
            File f = FileUtils.getStorageFile(this);
            if (!f.exists()){
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        }catch(IOException ex){
            Crashlytics.logException(ex);
        }
    }

    private void initFacebookSdk() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Each cache holds 40 * 1024 * 1024 = 41,943,040 bytes. If both cache directories fail, the
     * client runs without a disk cache and Picasso is still set up.
     */
    private void initHttpCache() {
        Picasso.Builder builder = new Picasso.Builder(this);

        OkHttpClient okHttpClient = new OkHttpClient();

        // Falls back to the external cache dir when the internal one cannot be used
        try {
            okHttpClient.setCache(new Cache(getCacheDir(), 40 * 1024 * 1024));
        } catch (Exception ex) {
            Crashlytics.logException(new RuntimeException("Failed to initialize cache with getCacheDir()", ex));
            try {
                okHttpClient.setCache(new Cache(getExternalCacheDir(), 40 * 1024 * 1024));
            } catch (Exception inner) {
                Crashlytics.logException(new RuntimeException("Failed to initialize cache with getExternalCacheDir()", inner));
            }
        }
        builder.downloader(new OkHttpDownloader(okHttpClient));

        // Picasso allows the singleton to be set only once and before first use, so this has to
        // run before any image load.
        Picasso.setSingletonInstance(builder.build());
    }

    private void initCrashReporting() {
        // Crash reporting is explicitly enabled; crashlytics is final so the anonymous actions
        // below can use it.
        final Crashlytics crashlytics = new Crashlytics.Builder()
                .core(
                        new CrashlyticsCore.Builder()
                                .disabled(false)
                                .build()
                )
                .build();
        Fabric.with(this, crashlytics);
        // observeLoginState gets two actions for the default level: the first copies the stored
        // user's id, email and name into crash reports, the second clears them; each hands its
        // work to ActionExecutor.
        ActionRunner.observeLoginState(this, AppConfig.defaultLevel, new Action() {
            @Override
            public void execute() {
                ActionExecutor.execute(new Action() {
                    @Override
                    public void execute() {
                        // Only the default level's user is reported, whatever level the app is
                        // showing.
                        final User user = new UserLoader(Plato.this, AppConfig.defaultLevel).getUser();
                        crashlytics.core.setUserIdentifier(user.getId());
                        crashlytics.core.setUserEmail(user.getEmail());
                        crashlytics.core.setUserName(user.getName());
                    }
                });
            }
        }, new Action() {
            @Override
            public void execute() {
                ActionExecutor.execute(new Action() {
                    @Override
                    public void execute() {
                        crashlytics.core.setUserIdentifier(null);
                        crashlytics.core.setUserEmail(null);
                        crashlytics.core.setUserName(null);
                    }
                });
            }
        });
    }

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the sentTokenToServer flag from the default shared preferences, false if it
            // was never set.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
        }

    };

    private void startPushRegistration() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The receiver hears only local broadcasts with the action "registrationComplete" sent
        // inside this process.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    public void onTerminate() {
        // Unregisters the receiver registered in startPushRegistration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activity callbacks run on the main thread; when switching activities the old one pauses
        // before the new one resumes, so the flag is briefly false between them.
        inForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        inForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Static, so isAppInForeground can be called without the Application instance; it reflects
     * only the last resume or pause.
     */
    private static boolean inForeground = false;

    public static boolean isAppInForeground() {
        return inForeground;
    }

    @Override
    public void didEnterRegion(Region region) {
    }

    @Override
    public void didExitRegion(Region region) {
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    @Override
    public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, Region region) {
        // Posts to the main looper so the log loop runs on the main thread; each beacon is logged
        // with its distance and three ids.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run()
            {
                for(Beacon beacon : beacons) {
                    Log.d("Plato", String.format("Ranged -> %s:%s:%s:%s", beacon.getDistance(), beacon.getId1().toString(), beacon.getId2().toString(), beacon.getId3().toString()));
                }
            }
        });
    }
}
