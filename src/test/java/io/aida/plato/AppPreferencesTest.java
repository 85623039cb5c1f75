/*
 * Tests how AppPreferences moves values from the old preferences file into keys for each level,
 * keeps levels apart, and lets a level borrow the default level's identity. Both tests start from
 * AppTest's levels under Robolectric.
 */
package io.aida.plato;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.repository.EventRepository;

import static io.aida.plato.AppPreferences.*;
import static org.junit.Assert.*;

public class AppPreferencesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Moving an old key stores it through the level's setter, so this also round-trips every value. */
    @Test
    public void oldKeysMoveIntoTheLevelAskedAboutAndStayApartPerOrganisation() {
        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The old keys carry no level suffix. commit writes them at once, so they are in place
        // before the getters run.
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
        // After the reads, only keys ending in an organisation id remain, plus DEVICE_ID, so every
        // old key was moved and then removed.
        for (String key : prefs.getAll().keySet()) {
            assertTrue(key, key.endsWith("_demo-event") || key.endsWith("_YOUR_ORGANISATION_ID") || key.equals("DEVICE_ID"));
        }

        Level other = Level.of("P", "D", "other");
        // A level that never had values gets the defaults, so the moved values did not spread to
        // it.
        assertNull(getAttendeeIdentity(app, other));
        assertFalse(getAcceptPolicy(app, other));
        // A sum of 0 shows that both sync times are 0.
        assertEquals(0L, getLastSyncTime(app, other) + getLastAnalyticsSyncTime(app, other));
        // shouldCompleteProfile defaults to true, unlike the other flags.
        assertTrue(getShouldCompleteProfile(app, other));
        assertFalse(isPublishMode(app, other));
        disablePublishMode(app, EVENT);
        assertFalse(isPublishMode(app, EVENT));

        // The language still reads as "de" for the default level and for other. Setting EVENT to
        // "fr" then changes only EVENT.
        assertEquals("de", getLanguage(app, AppConfig.defaultLevel));
        setLanguage(app, EVENT, "fr");
        assertEquals("fr", getLanguage(app, EVENT));
        assertEquals("de", getLanguage(app, other));
    }

    @Test
    public void identityIsSharedFromTheDefaultLevelWhenItsEventSharesIdentity() {
        EventRepository defaultEvent = new EventRepository(app, AppConfig.defaultLevel);
        // shares_identity on the default level's stored event decides whether EVENT may use the
        // default level's identity.
        defaultEvent.save("{\"shares_identity\":true}");
        setAttendeeIdentity(app, AppConfig.defaultLevel, "u");
        assertTrue(hasAttendeeIdentity(app, EVENT));
        defaultEvent.save("{\"shares_identity\":false}");
        // With sharing turned off, EVENT has no identity of its own, so the check fails.
        assertFalse(hasAttendeeIdentity(app, EVENT));
        setAttendeeIdentity(app, EVENT, "e");
        // EVENT's own identity counts whether or not sharing is on.
        assertTrue(hasAttendeeIdentity(app, EVENT));
    }
}
