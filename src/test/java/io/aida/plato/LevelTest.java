/*
 * Checks Level's URL and key builders against the current AppConfig.baseUrl, and its equality,
 * hash and Parcelable round trip.
 */
package io.aida.plato;

import android.os.Parcel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class LevelTest extends AppTest {

    private final Level level = Level.of("P", "D", "O");

    @Test
    public void buildsUrlsUnderTheBaseUrl() {
        // The organisation prefix is
        // baseUrl/platforms/{platform}/domains/{domain}/organisations/{org}, here with P, D and O.
        String org = AppConfig.baseUrl + "/platforms/P/domains/D/organisations/O";
        assertEquals(org + ".json", level.getOrganisationUrl());
        assertEquals(org + "/posts", level.buildResourceUrl("", "posts"));
        assertEquals(org + "/feature_selections/F/posts.json", level.getJsonUrl("F", "posts"));
        assertEquals(org + "/users.json", level.getFeatureJsonUrl("users"));
        // The arguments are before, after and count, but the query lists after first: 10, 5, 20
        // gives after=5&before=10&count=20.
        assertEquals(org + "/feature_selections/F/posts/published.json?after=5&before=10&count=20",
                level.buildPublishedUrl("F", "posts", "10", "5", "20"));
        assertEquals(org + "/feature_selections/F/posts/drafts.json?after=5&before=10&count=20",
                level.buildDraftsUrl("F", "posts", "10", "5", "20"));
        // Unlike the URLs, this path leaves out the platform segment.
        assertEquals("domains/D/organisations/O", level.getOrganisationPath());
        assertEquals("organisation_x", level.toOrganisationKey("x"));
    }

    @Test
    public void equalOnlyWhenAllThreeIdsMatchAndSurvivesAParcel() {
        assertEquals(level, Level.of("P", "D", "O"));
        assertNotEquals(level, Level.of("P", "D", "X"));
        assertNotEquals(level, Level.of("X", "D", "O"));

        Parcel parcel = Parcel.obtain();
        level.writeToParcel(parcel, 0);
        // Rewinding to 0 is required, or createFromParcel would start reading past the written
        // data.
        parcel.setDataPosition(0);
        Level copy = (Level) Level.CREATOR.createFromParcel(parcel);
        assertEquals(level, copy);
        // Equal Levels must also hash equally for a copy to find the same map or set entry.
        assertEquals(level.hashCode(), copy.hashCode());
    }
}
