/*
 * Robolectric tests of the comments modal for a forum post. They cover showing the post and its
 * comments, sending comments, voting on the post and on comments, and vote answers that arrive
 * after leaving or after a card rebind. open builds the activity from the server's first post, and
 * a Listener registered in @Before collects every PostUpdatedEvent into events. The helpers read
 * texts, find a row by its comment, send a comment through the editor action, and treat a vote
 * icon as filled from one pixel's alpha. The whole class runs in NATIVE graphics mode so icon
 * bitmaps hold real pixels.
 */
package io.aida.plato.activities.posts;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.DownvoteRepository;
import io.aida.plato.download.UpvoteRepository;
import io.aida.plato.model.Downvote;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsModalActivityTest extends AppTest {

    /**
     * Server path of the forum feature; posts, their comments and upvotes are listed under it.
     */
    static final String FORUM = "platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/feature_selections/forum";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle after setup, as keepsAVoteAnsweredAfterLeaving does.
     */
    private ActivityController<CommentsModalActivity> controller;
    private CommentsModalActivity activity;
    private View screen;
    /**
     * Filled in posting order, so events.get(0) is the first update a test causes.
     */
    private final List<PostUpdatedEvent> events = new ArrayList<>();

    /**
     * The greenrobot EventBus finds public methods named onEvent on the registered object. An
     * inner class is used so it can add to this test's events list.
     */
    public class Listener {
        public void onEvent(PostUpdatedEvent event) {
            events.add(event);
        }
    }

    @Before
    public void download() {
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
        assertTrue(new ContentLoader(app, EVENT).download());
        EventBus.getDefault().register(new Listener());
    }

    private void open(String user, boolean votable) throws Exception {
        // A null user sets no identity, leaving the modal logged out.
        if (user != null) AppPreferences.setAttendeeIdentity(app, EVENT, user);
        // Every "${server}" token in the first post's JSON is replaced by the current base URL
        // before the post is passed as an extra.
        String post = server.list(FORUM + "/posts").getJSONObject(0).toString().replace("${server}", AppConfig.baseUrl);
        Intent intent = new Intent(app, CommentsModalActivity.class).putExtra("level", EVENT).putExtra("type", "Post")
                .putExtra("identity", "p1").putExtra("feature_id", "forum").putExtra("post", post).putExtra("votable", votable);
        activity = (controller = Robolectric.buildActivity(CommentsModalActivity.class, intent).setup()).get();
        screen = activity.findViewById(R.id.fragment_container);
        // Setup is only done once both of the post's comments are bound.
        waitFor(() -> list().getChildCount() == 2);
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.list);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View row(String comment) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // Rows are matched on their top_description text; a missing comment fails with an
            // AssertionError naming it.
            if (text(list().getChildAt(i), R.id.top_description).equals(comment)) return list().getChildAt(i);
        }
        throw new AssertionError(comment);
    }

    private static boolean filled(View icon) {
        // The icon counts as filled when the pixel at (24, 24) is more than half opaque.
        return Color.alpha(((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap().getPixel(24, 24)) > 128;
    }

    /**
     * A depth-first search of the view tree for a TextView with exactly this text, used for
     * messages shown inside the window rather than as toasts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void send(String comment) {
        EditText edit = (EditText) screen.findViewById(R.id.comment_edit);
        edit.setText(comment);
        // The DONE editor action sends the comment, as the keyboard's done key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void showsThePostAndItsCommentsNewestFirstThenCloses() throws Exception {
        open(null, false);
        assertEquals("Comments", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Welcome", text(screen, R.id.title_text));
        assertEquals("Say hello here.", text(screen, R.id.top_description));
        assertEquals("Organiser", text(screen, R.id.source_name));
        assertFalse(text(screen, R.id.created_time).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_image).getVisibility());
        assertEquals("2", text(screen, R.id.comments_count));
        assertEquals("0", text(screen, R.id.upvote_count));
        assertEquals("2 comments", text(screen, R.id.comments_label));
        assertEquals("Hello all", text(list().getChildAt(0), R.id.top_description));
        assertEquals("Ann", text(list().getChildAt(1), R.id.source_name));
        // not votable: no vote bar; standings off for the event: no badge
        assertEquals(View.GONE, row("First!").findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, row("First!").findViewById(R.id.standing_container).getVisibility());
        // logged out: no commenting, and a vote asks for the login first
        assertFalse(screen.findViewById(R.id.comment_edit).isEnabled());
        assertEquals("Please log in to comment", ((TextView) screen.findViewById(R.id.comment_edit)).getHint().toString());
        // A vote while logged out opens the login activity and sends nothing to the server.
        screen.findViewById(R.id.upvote).performClick();
        assertEquals(AppConfig.getLoginActivity("PhonePinLogin").getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.list(FORUM + "/upvotes").length());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the modal with the top-to-bottom exit animation.
        assertEquals(io.aida.plato.app.R.anim.top_to_bottom_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void addsACommentAndKeepsTheTextWhenSendingFails() throws Exception {
        open("u1", false);
        // An empty comment is rejected locally with a toast, and the server still holds two
        // comments.
        send("");
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list(FORUM + "/posts/p1/comments").length());

        send("Nice one");
        waitFor(() -> list().getChildCount() == 3);
        assertEquals("Nice one", text(list().getChildAt(0), R.id.top_description));
        assertEquals("Pia", text(list().getChildAt(0), R.id.source_name));
        assertEquals("3 comments", text(screen, R.id.comments_label));
        assertEquals("", text(screen, R.id.comment_edit));
        // The posted update carries the post with its comments_count raised to 3.
        assertEquals(3, new JSONObject(events.get(0).content).getInt("comments_count"));
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Comment posted"));

        // a comment announced elsewhere joins the open list
        EventBus.getDefault().post(new PostUpdatedEvent("{\"id\":\"c9\",\"text\":\"From elsewhere\",\"time\":\"2030-01-01T00:00:00Z\"}", "Comment"));
        waitFor(() -> list().getChildCount() == 4);
        assertEquals("From elsewhere", text(list().getChildAt(0), R.id.top_description));

        // With the server stopped, a failed send keeps the typed text in the field.
        server.stop();
        send("Again");
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Unable to post the comment"));
        assertEquals("Again", text(screen, R.id.comment_edit));
    }

    @Test
    public void votesOnThePostFromTheLocalVoteState() throws Exception {
        AppPreferences.setAttendeeIdentity(app, EVENT, "u1");
        // A downvote by u1 on p1 is stored before opening, so the down icon starts filled.
        new DownvoteRepository(app, EVENT, "forum").saveDownvote(new Downvote(new JSONObject("{\"user_id\":\"u1\",\"item_id\":\"p1\"}")), null);
        open("u1", false);
        View up = screen.findViewById(R.id.upvote), down = screen.findViewById(R.id.downvote);
        assertTrue(filled(down));
        assertFalse(filled(up));

        // The up icon fills at once, before the server answers, while the count and the cleared
        // downvote follow the answer.
        up.performClick();
        assertTrue(filled(up));
        waitFor(() -> text(screen, R.id.upvote_count).equals("1"));
        assertFalse(filled(down));
        assertEquals(1, server.list(FORUM + "/upvotes").length());
        assertEquals("p1", new JSONObject(events.get(0).content).getString("id"));

        // A second tap on up removes the upvote, both in the count and on the server.
        up.performClick();
        waitFor(() -> text(screen, R.id.upvote_count).equals("0"));
        assertFalse(filled(up));
        assertEquals(0, server.list(FORUM + "/upvotes").length());

        // A failed downvote toasts and leaves the down icon unfilled.
        server.stop();
        down.performClick();
        waitFor(() -> "Down Vote failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(filled(down));
    }

    @Test
    public void keepsAVoteAnsweredAfterLeaving() throws Exception {
        open("u1", false);
        screen.findViewById(R.id.upvote).performClick();
        // The activity is destroyed before the vote's answer arrives, yet the upvote is still
        // stored locally and one update is posted.
        controller.pause().stop().destroy();
        UpvoteRepository upvotes = new UpvoteRepository(app, EVENT, "forum");
        waitFor(() -> upvotes.findUpvote("p1") != null);
        assertEquals(1, events.size());
    }

    @Test
    public void votesOnCommentsAndShowsStandings() throws Exception {
        EventRepository store = new EventRepository(app, EVENT);
        // A copy of the stored event with standings enabled is saved before opening, so the modal
        // shows standing badges.
        store.save(new JSONObject(store.loadCurrent().toString()).put("standing_settings", new JSONObject("{\"standings_enabled\":true}")).toString());
        open("u1", true);
        assertEquals(View.VISIBLE, row("First!").findViewById(R.id.standing_container).getVisibility());
        assertEquals("Top", text(row("First!"), R.id.standing_title));
        assertEquals(View.GONE, row("Hello all").findViewById(R.id.standing_container).getVisibility());
        assertEquals("0", text(row("Hello all"), R.id.upvote_count));

        row("Hello all").findViewById(R.id.upvote).performClick();
        assertTrue(filled(row("Hello all").findViewById(R.id.upvote)));
        waitFor(() -> text(row("Hello all"), R.id.upvote_count).equals("1"));
        row("Hello all").findViewById(R.id.downvote).performClick();
        // A downvote on an upvoted comment moves its count from 1 to -1, swapping which icon is
        // filled, and leaves the server's upvote list empty.
        waitFor(() -> text(row("Hello all"), R.id.upvote_count).equals("-1"));
        assertFalse(filled(row("Hello all").findViewById(R.id.upvote)));
        assertTrue(filled(row("Hello all").findViewById(R.id.downvote)));
        assertEquals(2, list().getChildCount());
        assertEquals(0, server.list(FORUM + "/upvotes").length());

        row("Hello all").findViewById(R.id.downvote).performClick();
        waitFor(() -> text(row("Hello all"), R.id.upvote_count).equals("0"));
        assertFalse(filled(row("Hello all").findViewById(R.id.downvote)));

        // the card is rebound to another comment before the reply: the reply acts on the voted one
        DownvoteRepository downvotes = new DownvoteRepository(app, EVENT, "forum");
        // A stored downvote on c1, the comment at position 1, checks that a reply meant for
        // another card leaves it untouched.
        downvotes.saveDownvote(new Downvote(new JSONObject("{\"user_id\":\"u1\",\"item_id\":\"c1\"}")), null);
        RecyclerView.ViewHolder holder = list().getChildViewHolder(row("Hello all"));
        holder.itemView.findViewById(R.id.upvote).performClick();
        // The card is rebound to position 1 before the reply; the upvote must land on c2 while
        // c1's downvote survives.
        list().getAdapter().bindViewHolder(holder, 1);
        waitFor(() -> new UpvoteRepository(app, EVENT, "forum").findUpvote("c2") != null);
        assertTrue(downvotes.findDownvote("c1") != null);

        // With the server stopped, a failed comment upvote toasts and leaves the icon unfilled.
        server.stop();
        row("First!").findViewById(R.id.upvote).performClick();
        waitFor(() -> "Up Vote failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(filled(row("First!").findViewById(R.id.upvote)));
    }
}
