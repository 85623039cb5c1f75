/*
 * Checks rules the model classes apply to their JSON: quiz scoring, deep-link parsing, name search
 * and sorting, newest-first ordering, id-based equality, list lookups and post-content defaults.
 * Inputs are written as lenient JSON with unquoted keys and single quotes; j() parses objects
 * through Json.parse and a() parses arrays through JSONArray. team() builds a minimal
 * Participatable so that team lookups can be tested without parsing team JSON.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.aida.plato.AppTest;
import io.aida.plato.activities.forum.PostContent;
import io.aida.plato.util.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModelRulesTest extends AppTest {

    private static JSONObject j(String json) {
        return Json.parse(json);
    }

    private static JSONArray a(String json) throws Exception {
        return new JSONArray(json);
    }

    @Test
    public void quizTasksScoreTheShareOfCorrectAnswers() {
        // A type 1 task scores its full points whatever the submission holds.
        assertEquals(10, new ChallengeTask(j("{challenge_type:1,points:10}")).computeScore(new TaskSubmission(j("{}"))));
        ChallengeTask quiz = new ChallengeTask(j("{challenge_type:2,points:10,question_bank:{questions:["
                + "{id:'q1',correct_options:[1]},{id:'q2',correct_options:['b','c']},"
                + "{id:'q3',is_ungraded:true,correct_options:['a']},{id:'q4',correct_options:['d']}]}}"));
        TaskSubmission answers = new TaskSubmission(j("{assessment_answers:{q1:{options:[1]},"
                + "q2:{options:['c','b']},q3:{options:['z']}}}"));
        // The score is 8 of 10. q1 and q2 must count as right, q2 even though its options come in
        // another order. q3 is ungraded and q4 was never answered.
        assertEquals(8, quiz.computeScore(answers));
        // A numeric option is read back as the string "1".
        assertEquals(Arrays.asList("1"), answers.getAnswer("q1").getOptions());
        // An unanswered question gives an empty option list, not null.
        assertEquals(0, answers.getAnswer("q4").getOptions().size());
        // A quiz with no question bank scores 0.
        assertEquals(0, new ChallengeTask(j("{challenge_type:2,points:10}")).computeScore(answers));

        for (int type = 0; type < 4; type++) {
            ChallengeTask task = new ChallengeTask(j("{challenge_type:" + type + "}"));
            // Exactly one type flag is true for each challenge_type from 0 to 3.
            assertEquals(Arrays.asList(type == 0, type == 1, type == 2, type == 3), Arrays.asList(
                    task.isTypeZeroTask(), task.isTypeOneTask(), task.isQuizTask(), task.isTypeThreeTask()));
        }
    }

    @Test
    public void deepLinksSplitSchemeHostAndPath() {
        DeepLink link = new DeepLink("bpost://host/a/b/c/d");
        assertTrue(link.isKindB());
        assertFalse(link.isKindP());
        // The detail is the scheme without its first letter, so "bpost" gives "post".
        assertEquals("post", link.getDetail());
        assertEquals("host", link.getHost());
        // The second segment "b" is skipped: the getters name the first, third and fourth.
        assertEquals(Arrays.asList("a", "c", "d"),
                Arrays.asList(link.getFirstSegment(), link.getThirdSegment(), link.getFourthSegment()));
        // A link with no path gives an empty first segment, not null.
        assertEquals("", new DeepLink("cx://host").getFirstSegment());
        DeepLink like = new DeepLink("Qpost://host/p1/like");
        // The segment after the post id tells a like link from a comments link.
        assertTrue(like.isLikeLink());
        assertFalse(like.isCommentsLink());
        assertTrue(new DeepLink("Qpost://host/p1/comments").isCommentsLink());
    }

    @Test
    public void namedItemsSearchByNameAndSortByFirstLetter() {
        List<NamedItem> items = new ArrayList<>();
        for (String name : new String[]{"banana", "Avocado", "cherry", "apple"}) {
            items.add(new NamedItem(j("{name:'" + name + "'}")));
        }
        // matches ignores case and finds the text anywhere in the name, so "NAN" matches banana
        // and the empty string matches every name.
        assertTrue(items.get(0).matches("") && items.get(0).matches("NAN"));
        assertFalse(items.get(0).matches("x"));
        Collections.sort(items);
        // Avocado stays ahead of apple. A full case-insensitive comparison of the names would put
        // apple first.
        assertEquals(Arrays.asList("Avocado", "apple", "banana", "cherry"),
                Arrays.asList(items.get(0).getName(), items.get(1).getName(), items.get(2).getName(), items.get(3).getName()));
    }

    @Test
    public void commentsAndQuestsOrderNewestFirst() throws Exception {
        String times = "[{id:'1',time:'2017-05-01T10:00:00Z'},{id:'2',time:'2017-05-03T10:00:00Z'},"
                + "{id:'3',time:'2017-05-02T10:00:00Z'}]";
        CommentList comments = new CommentList(a(times));
        // Comments come back sorted by time, newest first: 2 (3 May), 3 (2 May), 1 (1 May).
        assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(comments.get(0).getId(), comments.get(1).getId(), comments.get(2).getId()));
        Collections.reverse(comments);
        // Building a CommentList from the reversed list sorts it again.
        assertEquals("2", new CommentList(comments).get(0).getId());
        assertEquals(new Comment(j("{id:'1',text:'x'}")), new Comment(j("{id:'1',text:'y'}")));
        assertNotEquals(new Comment(j("{id:'1'}")), new Comment(j("{id:'2'}")));
        assertNotEquals(new Comment(j("{}")), new Comment(j("{}")));
        // Equality goes by id alone, so the two id-1 comments collapse to one entry. Comments
        // without an id never equal each other, so the set keeps 2 items.
        assertEquals(2, new java.util.HashSet<>(Arrays.asList(new Comment(j("{id:'1',text:'x'}")), new Comment(j("{id:'1',text:'y'}")), new Comment(j("{}")))).size());
        assertNotEquals(new Comment(j("{id:'1'}")), null);
        assertNotEquals(new Comment(j("{id:'1'}")), "1");

        // Renaming the keys to identity lets the same times feed the quests, which sort newest
        // first as well.
        QuestList quests = new QuestList(a(times.replace("id", "identity")));
        Collections.sort(quests);
        assertEquals("2", quests.get(0).getIdentity());
        assertEquals("1", quests.get(2).getIdentity());
    }

    @Test
    public void listsFindTheirItems() throws Exception {
        PostList posts = new PostList(a("[{identity:'p1'},{identity:'p2'}]"));
        // The lookup returns the same instance held in the list, not a copy.
        assertSame(posts.get(1), posts.findByIdentity("p2"));
        assertNull(posts.findByIdentity("p3"));

        DocGroupList groups = new DocGroupList(a("[{identity:'g1'},{identity:'g2'}]"));
        // getSingle gives null while the list holds more than one group. getFirst gives null on an
        // empty list.
        assertNull(groups.getSingle());
        assertSame(groups.get(0), groups.getFirst());
        groups.remove(1);
        assertSame(groups.get(0), groups.getSingle());
        assertNull(new DocGroupList().getFirst());

        ParticipatableList teams = new ParticipatableList(Arrays.asList(
                team("t1", "[{id:'u1'}]"), team("t2", "[{id:'u2'}]"), team("t3", "[{id:'u2'}]")));
        assertSame(teams.get(1), teams.findById("t2"));
        // u2 is in both t2 and t3, and the earlier team, t2, is returned.
        assertSame(teams.get(1), teams.findByUserId("u2"));
        assertNull(teams.findByUserId("u3"));

        BeaconList beacons = new BeaconList(a("[{id:'b1',major:1},{id:'b2'}]"));
        // Beacons built from the same JSON compare equal, so the list equals a plain list of them.
        assertEquals(Arrays.asList(new Beacon(j("{id:'b1',major:1}")), new Beacon(j("{id:'b2'}"))), beacons);
    }

    @Test
    public void postContentFlagsDefaultToTrue() {
        PostContent none = new PostContent(null);
        // With no payload at all, both text and image count as on.
        assertTrue(none.hasText() && none.hasImage());
        PostContent imageOnly = new PostContent(new PostPayload(j("{post_text:false}")));
        // Turning off text alone still leaves content, namely the image. Turning off both leaves
        // none.
        assertTrue(!imageOnly.hasText() && imageOnly.hasContent());
        assertFalse(new PostContent(new PostPayload(j("{post_text:false,post_image:false}"))).hasContent());
    }

    /**
     * The id doubles as the name, and the count is the size of the user list.
     */
    private static Participatable team(final String id, final String users) throws Exception {
        final UserList list = new UserList(a(users));
        return new Participatable() {
            public String getId() { return id; }
            public String getName() { return id; }
            public int getCount() { return list.size(); }
            public UserList getUsers() { return list; }
            public User findUserById(String userId) { return null; }
        };
    }
}
