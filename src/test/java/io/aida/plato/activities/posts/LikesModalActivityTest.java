/*
 * Checks that the likes screen, opened for a post identity on the event level with the forum
 * feature, shows the title "Likes" and lists the users who liked the post, in order, once the list
 * has filled.
 */
package io.aida.plato.activities.posts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppTest;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import static org.junit.Assert.assertEquals;

public class LikesModalActivityTest extends AppTest {

    @Test
    public void listsTheUsersWhoLikedTheItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikesModalActivity.class).putExtra("level", EVENT)
                .putExtra("type", "Post").putExtra("identity", "p1").putExtra("feature_id", "forum");
        LikesModalActivity activity = Robolectric.buildActivity(LikesModalActivity.class, intent).setup().get();
        assertEquals("Likes", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Rows are bound after setup returns, so reading children before this wait would find an
        // empty list.
        waitFor(() -> list.getChildCount() == 2);
        // Each row is cast straight to TextView, so a row layout wrapped in another view would
        // fail here.
        assertEquals("Ann", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
