/*
 * Persists per-level and app-wide values in the private SharedPreferences file "MyPref", with most
 * keys scoped to a level by buildKey appending the organisation id. Every getter for a scoped
 * value first migrates a bare, unscoped key if one exists: it writes that value under a scoped key
 * through the matching setter, then removes the bare key, so the move happens on the first read
 * only. Setters use commit, which writes synchronously and returns once the change is saved. The
 * device id, author identity, push identity and push token use fixed unscoped keys shared by every
 * level.
 */
package io.aida.plato;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.components.device.DeviceIdProvider;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.model.Event;
import io.aida.plato.util.StringUtils;

import java.util.UUID;

public class AppPreferences {

    /**
     * In container mode, for a level other than the default one, the default level's event
     * decides: if it shares identity, only the default level's stored identity counts and the
     * level's own key is not checked. Otherwise, and in author mode, the answer is whether this
     * level has an identity.
     */
    public static boolean hasAttendeeIdentity(Context context, Level level) {
        if(AppConfig.isContainerMode() && !level.equals(AppConfig.defaultLevel)) {

            Event event = new ContentLoader(context, AppConfig.defaultLevel).getEvent();
            if (event.sharesIdentity()) {
                return AppPreferences.getAttendeeIdentity(context, AppConfig.defaultLevel) != null;
            }

        }

        if (AppPreferences.getAttendeeIdentity(context, level) != null) {
            return true;
        }
        return false;

    }

    public static void setAttendeeIdentity(Context context, Level level, String identity){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keyed per level, for example "ATTENDEE_IDENTITY_" plus the organisation id; commit
        // writes synchronously, so a following read sees the value.
        editor.putString(buildKey("ATTENDEE_IDENTITY", level), identity);
        editor.commit();
    }

    public static String getAttendeeIdentity(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Moves a value stored under the unscoped key to the level-scoped key
        if(prefs.contains("ATTENDEE_IDENTITY")){
            // The old value is moved to whichever level is read first; later reads for other
            // levels no longer find the bare key.
            setAttendeeIdentity(context, level, prefs.getString("ATTENDEE_IDENTITY", null));
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ATTENDEE_IDENTITY");
            editor.commit();
        }

        String key = buildKey("ATTENDEE_IDENTITY", level);

        // Reading through prefs after the migration sees the moved value, because
        // getSharedPreferences returns the same instance for a file name within a process.
        return prefs.getString(key, null);
    }

    public static void setAcceptPolicy(Context context, Level level, boolean acceptPolicy){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(buildKey("ACCEPT_POLICY", level), acceptPolicy);
        editor.commit();
    }

    public static boolean getAcceptPolicy(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Same one-time migration as for the identity; if the bare key is absent the scoped value,
        // default false, is returned.
        if(prefs.contains("ACCEPT_POLICY")){
            setAcceptPolicy(context, level, Boolean.valueOf(prefs.getBoolean("ACCEPT_POLICY", false)));
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ACCEPT_POLICY");
            editor.commit();
        }
        return prefs.getBoolean(buildKey("ACCEPT_POLICY", level), false);
    }

    public static void setLanguage(Context context, Level level, String languageCode){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(buildKey("LANGUAGE", level), languageCode);
        editor.commit();
    }

    public static String getLanguage(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Unlike the other getters, the bare language is moved to the default level, not to the
        // level passed in.
        if(prefs.contains("LANGUAGE")){
            String language = prefs.getString("LANGUAGE", "");
            setLanguage(context, AppConfig.defaultLevel, language);
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("LANGUAGE");
            editor.commit();
        }
        String language = prefs.getString(buildKey("LANGUAGE", level), null);
        // Falls back to the language chosen for the default level
        if(StringUtils.isBlank(language)){
            // May still return null when neither key is set, which getLocale turns into the device
            // default.
            return prefs.getString(buildKey("LANGUAGE", AppConfig.defaultLevel), null);
        }
        return language;
    }

    /**
     * seconds is unboxed by putLong, so a null value throws NullPointerException before anything
     * is written.
     */
    public static void setLastSyncTime(Context context, Level level, Long seconds){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(buildKey("lastSyncTime", level), seconds);
        editor.commit();
    }

    public static long getLastSyncTime(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if(prefs.contains("lastSyncTime")){
            setLastSyncTime(context, level, Long.valueOf(prefs.getLong("lastSyncTime", 0)));
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("lastSyncTime");
            editor.commit();
        }
        // 0 is returned when no sync time has been stored for the level.
        return prefs.getLong(buildKey("lastSyncTime", level), 0);
    }


    public static void setShouldCompleteProfile(Context context, Level level, boolean shouldCompleteProfile){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(buildKey("shouldCompleteProfile", level), shouldCompleteProfile);
        editor.commit();
    }

    /**
     * Defaults to true, both for the migrated bare value and for a level with nothing stored, so a
     * new level starts as needing its profile completed.
     */
    public static boolean getShouldCompleteProfile(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if(prefs.contains("shouldCompleteProfile")){
            setShouldCompleteProfile(context, level, Boolean.valueOf(prefs.getBoolean("shouldCompleteProfile", true)));
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("shouldCompleteProfile");
            editor.commit();
        }
        return prefs.getBoolean(buildKey("shouldCompleteProfile", level), true);
    }

    public static void setLastAnalyticsSyncTime(Context context, Level level, Long seconds){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(buildKey("lastAnalyticsSyncTime", level), seconds);
        editor.commit();
    }

    public static long getLastAnalyticsSyncTime(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if(prefs.contains("lastAnalyticsSyncTime")){
            setLastAnalyticsSyncTime(context, level, Long.valueOf(prefs.getLong("lastAnalyticsSyncTime", 0)));
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("lastAnalyticsSyncTime");
            editor.commit();
        }
        // Like the sync time, 0 means no analytics sync time is stored for the level.
        return prefs.getLong(buildKey("lastAnalyticsSyncTime", level), 0);
    }

    public static void disablePublishMode(Context context, Level level){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Publish mode is a per-level boolean; disabling stores false rather than removing the
        // key.
        editor.putBoolean(buildKey("PUBLISH_MODE", level), false);
        editor.commit();
    }

    public static void enablePublishMode(Context context, Level level){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(buildKey("PUBLISH_MODE", level), true);
        editor.commit();
    }

    public static boolean isPublishMode(Context context, Level level){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The bare value is copied through enable or disable for this level before the bare key is
        // removed.
        if(prefs.contains("PUBLISH_MODE")){
            if (prefs.getBoolean("PUBLISH_MODE", false)) {
                enablePublishMode(context, level);
            } else {
                disablePublishMode(context, level);
            }
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("PUBLISH_MODE");
            editor.commit();
        }
        // Defaults to false when nothing is stored.
        return prefs.getBoolean(buildKey("PUBLISH_MODE", level), false);
    }

    /**
     * Runs only when no id is stored, so the id is created once and then reused; it is stored
     * unscoped, shared by every level. A fetch failure is logged and leaves fetchedId empty, so a
     * blank or failed fetch falls back to a random UUID, a 36-character string in 8-4-4-4-12 form.
     */
    public static void ensureDeviceId(Context context) {
        String deviceId = getDeviceId(context);
        if(deviceId == null){
            String fetchedId = "";
            try {
                fetchedId = DeviceIdProvider.fetchDeviceId(context, AppConfig.defaultLevel.getOrganisationId());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            deviceId = StringUtils.isBlank(fetchedId) ? UUID.randomUUID().toString() : fetchedId;
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DEVICE_ID", deviceId);
            editor.commit();
        }
    }

    public static String getDeviceId(Context context){
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("DEVICE_ID", null);
    }

    /**
     * Author identity, push identity and push token are stored under fixed keys with no level
     * suffix.
     */
    public static void setAuthorIdentity(Context context, String authorIdentity){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AUTHOR_IDENTITY", authorIdentity);
        editor.commit();
    }

    public static String getAuthorIdentity(Context context){
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("AUTHOR_IDENTITY", null);
    }

    public static void setPushdIdentity(Context context, String identity){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PUSHD_IDENTITY", identity);
        editor.commit();
    }


    public static void setPushToken(Context context, String token){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PUSH_TOKEN", token);
        editor.commit();
    }

    public static String getPushToken(Context context){
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("PUSH_TOKEN", null);
    }

    /**
     * Appends the organisation id only, so two levels with the same organisation id but different
     * platform or domain ids share every scoped value; for example base "LANGUAGE" and id "42"
     * give "LANGUAGE_42".
     */
    private static String buildKey(String base, Level level) {
        return base + "_" + level.getOrganisationId();
    }


}
