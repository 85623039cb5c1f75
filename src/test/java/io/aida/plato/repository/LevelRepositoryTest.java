/*
 * Checks that UserRepository keeps one saved user per organisation level, separate from other
 * levels, and that a save which can't be parsed leaves no user behind. Levels are told apart by
 * their keys, so "other" keeps its own user through every step.
 */
package io.aida.plato.repository;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.aida.plato.AppTest;
import io.aida.plato.Level;

import static org.junit.Assert.*;

public class LevelRepositoryTest extends AppTest {

    @Test
    public void keepsOneRowPerOrganisationAndReadsABadRowAsNone() {
        Application app = RuntimeEnvironment.getApplication();
        UserRepository users = new UserRepository(app, EVENT);
        UserRepository other = new UserRepository(app, Level.of("p", "d", "other"));
        assertNull(users.loadCurrent());

        users.save("{\"id\": \"u1\"}");
        // A save replaces the previous user and returns the parsed one.
        assertEquals("u2", users.save("{\"id\": \"u2\"}").getId());
        other.save("{\"id\": \"o1\"}");
        // a second row for the organisation would make loadCurrent throw
        assertEquals("u2", users.loadCurrent().getId());

        assertNull(users.save("not json"));
        assertNull(users.loadCurrent());
        // The failed parse is logged with an IllegalArgumentException under the Crashlytics tag
        // rather than thrown to the caller.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable instanceof IllegalArgumentException));

        users.delete();
        assertNull(users.loadCurrent());
        // delete clears only this organisation's user.
        assertEquals("o1", other.loadCurrent().getId());
    }
}
