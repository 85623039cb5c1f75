package io.aida.plato;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.repository.EventRepository;

import static io.aida.plato.AppPreferences.*;
import static org.junit.Assert.*;

public class AppPreferencesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Level other = Level.of("P", "D", "other");

    @Test
    public void perLevelValuesRoundTripAndAreKeptApart() {
        setAttendeeIdentity(app, EVENT, "a1");
        setAcceptPolicy(app, EVENT, true);
        setLanguage(app, EVENT, "fr");
        setLastSyncTime(app, EVENT, 5L);
        setShouldCompleteProfile(app, EVENT, false);
        setLastAnalyticsSyncTime(app, EVENT, 7L);
        enablePublishMode(app, EVENT);
        assertEquals("a1", getAttendeeIdentity(app, EVENT));
        assertTrue(getAcceptPolicy(app, EVENT));
        assertEquals("fr", getLanguage(app, EVENT));
        assertEquals(5L, getLastSyncTime(app, EVENT));
        assertFalse(getShouldCompleteProfile(app, EVENT));
        assertEquals(7L, getLastAnalyticsSyncTime(app, EVENT));
        assertTrue(isPublishMode(app, EVENT));

        assertNull(getAttendeeIdentity(app, other));
        assertFalse(getAcceptPolicy(app, other));
        assertNull(getLanguage(app, other));
        assertEquals(0L, getLastSyncTime(app, other));
        assertTrue(getShouldCompleteProfile(app, other));
        assertEquals(0L, getLastAnalyticsSyncTime(app, other));
        assertFalse(isPublishMode(app, other));

        disablePublishMode(app, EVENT);
        assertFalse(isPublishMode(app, EVENT));
    }

    @Test
    public void oldUnscopedKeysMoveIntoTheLevelAskedAboutAndLanguageIntoTheDefault() {
        SharedPreferences prefs = app.getSharedPreferences("MyPref", 0);
        prefs.edit().putString("ATTENDEE_IDENTITY", "old").putBoolean("ACCEPT_POLICY", true)
                .putLong("lastSyncTime", 3).putBoolean("shouldCompleteProfile", false)
                .putLong("lastAnalyticsSyncTime", 4).putBoolean("PUBLISH_MODE", true)
                .putString("LANGUAGE", "de").commit();
        assertEquals("old", getAttendeeIdentity(app, EVENT));
        assertTrue(getAcceptPolicy(app, EVENT));
        assertEquals(3L, getLastSyncTime(app, EVENT));
        assertFalse(getShouldCompleteProfile(app, EVENT));
        assertEquals(4L, getLastAnalyticsSyncTime(app, EVENT));
        assertTrue(isPublishMode(app, EVENT));
        assertEquals("de", getLanguage(app, EVENT));
        assertEquals("de", getLanguage(app, AppConfig.defaultLevel));
        setLanguage(app, AppConfig.defaultLevel, "it");
        assertEquals("it", getLanguage(app, EVENT));

        assertNull(getAttendeeIdentity(app, other));
        assertFalse(isPublishMode(app, other));
        for (String key : new String[]{"ATTENDEE_IDENTITY", "ACCEPT_POLICY", "lastSyncTime", "shouldCompleteProfile",
                "lastAnalyticsSyncTime", "PUBLISH_MODE", "LANGUAGE"}) {
            assertFalse(key, prefs.contains(key));
        }
    }

    @Test
    public void identityIsSharedFromTheDefaultLevelWhenItsEventSharesIdentity() {
        EventRepository defaultEvent = new EventRepository(app, AppConfig.defaultLevel);
        defaultEvent.save("{\"shares_identity\":true}");
        setAttendeeIdentity(app, AppConfig.defaultLevel, "u");
        assertTrue(hasAttendeeIdentity(app, EVENT));
        defaultEvent.save("{\"shares_identity\":false}");
        assertFalse(hasAttendeeIdentity(app, EVENT));
        setAttendeeIdentity(app, EVENT, "e");
        assertTrue(hasAttendeeIdentity(app, EVENT));
    }
}
