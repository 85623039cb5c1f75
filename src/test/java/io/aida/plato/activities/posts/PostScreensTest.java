package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostScreensTest extends AppTest {

    private static final String ORG = "platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/";
    private static final String POSTS = ORG + "feature_selections/wall/posts";
    private final Application app = RuntimeEnvironment.getApplication();
    private PostUpdatedEvent updated;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps the first application it was given in a static: give it this test's.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Dexter.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
    }

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void onEvent(PostUpdatedEvent event) {
        updated = event;
    }

    /** The event with a timeline module "wall" (images on), and the user logged in or not. */
    private void seed(boolean facebook, boolean loggedIn) {
        new EventRepository(app, EVENT).save("{\"id\":\"demo-event\",\"modules\":[{\"id\":\"wall\",\"type\":\"Timeline\","
                + "\"settings\":{\"image_enabled\":true,\"facebook_enabled\":" + facebook + "}}]}");
        AppPreferences.setAttendeeIdentity(app, EVENT, loggedIn ? "attendee-1" : null);
    }

    private <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(app, type).putExtra("level", EVENT).putExtra("feature_id", "wall");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static File png(File file) throws Exception {
        FileUtils.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), file);
        return file;
    }

    /** Taps the camera button, then the sheet's row, grants through Dexter; the picker's request. */
    private IntentForResult pick(Activity activity, String row) {
        activity.findViewById(R.id.camera).performClick();
        clickRow((ViewGroup) activity.findViewById(R.id.bottomsheet), row);
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static boolean clickRow(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && clickRow((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the 1:1 crop request and answers it as uCrop does; returns the crop's output file. */
    private File crop(Activity activity, int resultCode) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(activity).receiveResult(crop.intent, resultCode, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return new File(output.getPath());
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void textPostIsTrimmedAndSent() throws Exception {
        seed(false, true);
        NewPostActivity activity = start(NewPostActivity.class, "category_id", "c1", "show_title", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_to_fb_container).getVisibility());

        type(activity, R.id.message, "Hi");
        activity.findViewById(R.id.post).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.title_text, " Hello ");
        type(activity, R.id.message, "  ");
        activity.findViewById(R.id.post).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        type(activity, R.id.message, " World ");
        activity.findViewById(R.id.post).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        JSONObject post = server.list(POSTS).getJSONObject(0);
        assertEquals("Hello", post.getString("title"));
        assertEquals("World", post.getString("description"));
        assertEquals("c1", post.getString("category_id"));
        assertEquals("false", post.getString("post_to_facebook"));
        assertFalse(post.has("uuid") || post.has("image_url"));
    }

    @Test
    public void textPostNeedsLoginAndShowsServerFailure() throws Exception {
        seed(false, false);
        NewPostActivity activity = start(NewPostActivity.class);
        type(activity, R.id.message, "Hi");
        activity.findViewById(R.id.post).performClick();
        assertEquals("Please log in to continue", ShadowToast.getTextOfLatestToast());

        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        server.stop();
        activity.findViewById(R.id.post).performClick();
        assertFalse(activity.findViewById(R.id.post).isEnabled());
        waitForToast("Unable to post, please try again");
        assertTrue(activity.findViewById(R.id.post).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
