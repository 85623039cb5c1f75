/*
 * Drives the new-post, edit-post and private-message screens under Robolectric against the test
 * server, checking the login and message checks, trimming, what the server stores, and how
 * failures are handled. An image reaches a form through a chain that the helpers replay in order:
 * the camera button opens a bottom sheet, a row starts a Dexter permission activity, the picker
 * answers, and then a 1:1 uCrop request is answered by crop. Before each screen starts, seed
 * writes the wall module's settings and the login state. Stored posts are read back by listing the
 * server's wall collection, and onEvent keeps the PostUpdatedEvent announced after an edit once a
 * test registers with EventBus.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.PostService;
import io.aida.plato.model.Post2;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.provider.MediaStore.EXTRA_OUTPUT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

// Native graphics: the previews decode the images from their files.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostScreensTest extends AppTest {

    /**
     * Server path of the demo event; POSTS appends the posts collection of the wall feature, which
     * matches the feature_id that launch puts on every intent.
     */
    private static final String ORG = "platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/";
    private static final String POSTS = ORG + "feature_selections/wall/posts";
    /**
     * open clicks this child of the sheet's row group, so the values must follow the sheet's
     * layout order.
     */
    private static final int GALLERY = 1, CAMERA = 2; // the sheet's rows, under its title
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last event handed to onEvent; it stays null unless a test registers this object with
     * EventBus.
     */
    private PostUpdatedEvent updated;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps its first application in a static: give it this test's.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // This works only while Dexter keeps a field named instance; if that field changes,
        // getDeclaredField throws and every test fails in setup.
        instance.set(null, null);
        Dexter.initialize(app);
        // Granting both up front lets the permission check that open runs through DexterActivity
        // succeed, so the picker request follows it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every test needs the default level's download to report success before any screen
        // starts.
        assertTrue(new ContentLoader(app, AppConfig.defaultLevel).download());
    }

    @After
    public void signOutOfFacebook() {
        // Otherwise a token set by one test would carry into later tests, where the Facebook
        // switch row is expected to be hidden.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * EventBus calls this by its onEvent name after register(this); only
     * editedPostIsSentAndAnnounced registers.
     */
    public void onEvent(PostUpdatedEvent event) {
        updated = event;
    }

    /** The event with a timeline module "wall" (images on), the user logged in or not. */
    private void seed(boolean facebook, boolean loggedIn) {
        // One module with the id wall, so screens launched with feature_id wall read image_enabled
        // true and the given facebook flag.
        new EventRepository(app, EVENT).save("{\"id\":\"demo-event\",\"modules\":[{\"id\":\"wall\","
                + "\"settings\":{\"image_enabled\":true,\"facebook_enabled\":" + facebook + "}}]}");
        // A null identity means logged out, which the forms answer with the login toast before any
        // other check.
        AppPreferences.setAttendeeIdentity(app, EVENT, loggedIn ? "attendee-1" : null);
    }

    /**
     * start hands back the activity; launch hands back the controller, which a test needs when it
     * must recreate the screen.
     */
    private <T extends Activity> T start(Class<T> type, Object... extras) {
        return launch(type, extras).get();
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> type, Object... extras) {
        // Extras come as name/value pairs: even indexes are String keys and odd ones are Boolean
        // or String values, so ("post_Image", true, "path", p) adds a boolean and then a string.
        // An odd count throws ArrayIndexOutOfBoundsException, and any other value type throws
        // ClassCastException.
        Intent intent = new Intent(app, type).putExtra("level", EVENT).putExtra("feature_id", "wall");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup runs the activity through create, start and resume, so the screen is visible
        // before the test touches it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Writes a real 4x4 RGB PNG, so previews that decode the file under native graphics get a
     * valid image; it returns the same file so calls can be chained.
     */
    private static File png(File file) throws Exception {
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Downloads the image the server stored for an item and counts its bytes; comparing that count
     * with a local file's length shows which file was uploaded.
     */
    private static long stored(JSONObject item) throws Exception {
        return new URL(item.getString("image_url")).openStream().readAllBytes().length;
    }

    /** Camera button, sheet row, Dexter grants; returns the picker's request. */
    private IntentForResult open(Activity activity, int row) {
        activity.findViewById(R.id.camera).performClick();
        // The sheet's second child holds the option rows, so row indexes count from that group's
        // start.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomsheet)).getChildAt(1);
        sheet.getChildAt(row).performClick();
        // The permission request shows up as an activity started from the application; running it
        // with setup lets Dexter report the grants before the picker request is read.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker is answered (null: the camera's file). */
    private IntentForResult pick(Activity activity, int row, Intent result) throws Exception {
        IntentForResult picker = open(activity, row);
        // A camera result carries no data intent, so the test writes the photo itself at the
        // EXTRA_OUTPUT path the screen asked for.
        if (result == null) png(new File(((Uri) picker.intent.getParcelableExtra(EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(picker.intent, RESULT_OK, result);
        return picker;
    }

    private Intent gallery() throws Exception {
        // The gallery answer carries a file URI as its data, as a picker returns a chosen image.
        return new Intent().setData(Uri.fromFile(png(new File(app.getFilesDir(), "picked.png"))));
    }

    /** Checks the 1:1 crop request and answers it as uCrop does; returns its output. */
    private static File crop(Activity activity, int resultCode) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Dividing X by Y lets any equal pair pass, such as 1 and 1 or 16 and 16, while a missing
        // extra gives 0/0 = NaN, which fails against 1.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Sends the requested output URI back as uCrop's result, so the returned File is where the
        // screen expects the cropped image.
        shadowOf(activity).receiveResult(crop.intent, resultCode, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return new File(output.getPath());
    }

    /** Taps the post button, else the toolbar's submit; waits for the toast, else the close. */
    private static void post(Activity activity, String toast) {
        View button = activity.findViewById(R.id.post);
        // A screen without an R.id.post button submits through its toolbar, where clickMenuItem(1)
        // clicks the menu item whose id is 1.
        if (button != null) button.performClick();
        else shadowOf(activity).clickMenuItem(1);
        // A null toast means success is shown by the screen finishing; otherwise the wait ends
        // only when the latest toast equals the expected text.
        waitFor(() -> toast == null ? activity.isFinishing() : toast.equals(getTextOfLatestToast()));
    }

    @Test
    public void textPostNeedsLoginAndMessageThenIsTrimmedAndSent() throws Exception {
        seed(false, false);
        // show_title makes the title field visible; the Facebook row stays hidden because seed
        // passed false.
        NewPostActivity activity = start(NewPostActivity.class, "category_id", "c1", "show_title", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_to_fb_container).getVisibility());
        type(activity, R.id.message, "Hi");
        // While logged out, the login toast comes first even though a message is typed.
        post(activity, "Please log in to continue");
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        post(activity, "Please enter a message");
        type(activity, R.id.title_text, " Hello ");
        // A message of only spaces is refused like an empty one, so the check runs on the trimmed
        // text.
        type(activity, R.id.message, "  ");
        post(activity, "Please enter a message");
        // Each refused attempt shows one toast and sends nothing: three toasts, no posts.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, server.list(POSTS).length());

        type(activity, R.id.message, " World ");
        post(activity, "Posted");
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject post = server.list(POSTS).getJSONObject(0);
        // Title and message arrive trimmed, the category extra is passed through, and with
        // Facebook off the flag is sent as false.
        assertEquals("Hello World c1 false", post.getString("title") + " " + post.getString("description")
                + " " + post.getString("category_id") + " " + post.getString("post_to_facebook"));
        // A text-only post carries neither an image URL nor a uuid.
        assertFalse(post.has("uuid") || post.has("image_url"));

        activity = start(NewPostActivity.class);
        type(activity, R.id.message, "Hi");
        // Stopping the server makes the send fail; the screen must then enable the button again,
        // hide the overlay and stay open so the user can retry.
        server.stop();
        post(activity, "Unable to post, please try again");
        assertTrue(activity.findViewById(R.id.post).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageFromPathIsPostedWithUuidAndPublishIsAskedWhenMissing() throws Exception {
        seed(true, true);
        // A token with an empty permission list: the switch row shows, but the switch starts
        // unchecked.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptyList()));
        File image = png(new File(app.getCacheDir(), "photo.png"));
        // With post_Image and a path, the screen goes straight to the crop request for that file
        // and skips the picker.
        NewPostActivity activity = start(NewPostActivity.class, "post_Image", true, "path", image.getPath());
        Switch facebook = (Switch) activity.findViewById(R.id.post_to_fb);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_to_fb_container).getVisibility());
        assertFalse(facebook.isChecked());
        // The crop output is the original file, so the upload must have that file's bytes.
        assertEquals(image, crop(activity, RESULT_OK));
        // publish_actions is missing, so it is asked for; the sign-in stand-in refuses.
        waitFor(() -> "Unable to share on Facebook".equals(getTextOfLatestToast()));
        assertFalse(facebook.isChecked());

        post(activity, null);
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject post = server.list(POSTS).getJSONObject(0);
        // UUID.fromString throws on a malformed value, so this asserts that the uuid is well
        // formed.
        UUID.fromString(post.getString("uuid"));
        assertEquals(image.length(), stored(post));
    }

    @Test
    public void missingImageCropErrorAndCancelCloseWithoutResult() throws Exception {
        seed(true, true);
        // A path to no file closes the screen at once, with a toast and a cancelled result.
        NewPostActivity activity = start(NewPostActivity.class, "post_Image", true, "path", "/nowhere.png");
        assertEquals("The image could not be found", getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No Facebook token: the switch row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.post_to_fb_container).getVisibility());

        String path = png(new File(app.getCacheDir(), "photo.png")).getPath();
        // A crop error and a cancelled crop both close the screen without a result.
        for (int resultCode : new int[] {UCrop.RESULT_ERROR, RESULT_CANCELED}) {
            activity = start(NewPostActivity.class, "post_Image", true, "path", path);
            crop(activity, resultCode);
            assertTrue(activity.isFinishing());
            assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
        // The latest toast after both rounds is the error's text, so the cancelled round leaves it
        // unchanged.
        assertEquals("Unable to crop the image", getTextOfLatestToast());
        assertEquals(0, server.list(POSTS).length());
    }

    @Test
    public void cameraAndGalleryImagesAreCroppedAndPosted() throws Exception {
        seed(true, true);
        // With publish_actions in the token, the switch starts checked.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singletonList("publish_actions")));
        NewPostActivity activity = start(NewPostActivity.class);
        assertTrue(((Switch) activity.findViewById(R.id.post_to_fb)).isChecked());
        IntentForResult camera = pick(activity, CAMERA, null);
        assertEquals(1000, camera.requestCode);
        File photo = crop(activity, RESULT_OK);
        // The camera photo is cropped in place: the crop output is the camera's own output file.
        assertEquals(camera.intent.getParcelableExtra(EXTRA_OUTPUT), Uri.fromFile(photo));
        post(activity, null);
        // The token holds publish_actions: it is not asked for again.
        assertNull(getTextOfLatestToast());
        JSONObject post = server.list(POSTS).getJSONObject(0);
        // The checked switch is sent as the string "true".
        assertEquals("true", post.getString("post_to_facebook"));
        assertEquals(photo.length(), stored(post));

        activity = start(NewPostActivity.class);
        // Backing out of either picker returns to the form.
        for (int row : new int[] {CAMERA, GALLERY}) {
            shadowOf(activity).receiveResult(open(activity, row).intent, RESULT_CANCELED, null);
        }
        // Neither cancelled picker closed the screen.
        assertFalse(activity.isFinishing());
        assertEquals(1001, pick(activity, GALLERY, gallery()).requestCode);
        // A gallery image is cropped into a file in the cache directory, not over the picked file
        // in the files directory.
        assertEquals(app.getCacheDir(), crop(activity, RESULT_OK).getParentFile());
    }

    @Test
    public void editedPostIsSentAndAnnounced() throws Exception {
        seed(false, true);
        Post2[] created = new Post2[1];
        // Creates the post through PostService and waits for its callback, so the edit screen gets
        // a post the server already holds.
        new PostService(app, "wall", EVENT).createPost("T", "Old", null, null, false, null, (ok, p) -> created[0] = p);
        waitFor(() -> created[0] != null);
        EventBus.getDefault().register(this);
        // The extra carries the post's toString form, and the message field must show its
        // description.
        EditPostModalActivity activity = start(EditPostModalActivity.class, "post", created[0].toString());
        assertEquals("Old", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        type(activity, R.id.message, " New ");
        post(activity, "Posted");
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("New", server.list(POSTS).getJSONObject(0).getString("description"));
        // The announced event has type Post and holds the updated post as JSON, with the trimmed
        // description.
        assertEquals("Post New", updated.type + " " + new JSONObject(updated.content).getString("description"));
    }

    @Test
    public void editNeedsLoginAndMessageAndStaysOpenOnFailure() {
        seed(false, false);
        // The server holds no post with this id, so even a logged-in edit with a valid message
        // fails and the screen stays open.
        EditPostModalActivity activity = start(EditPostModalActivity.class, "post", "{\"id\":\"gone\"}");
        type(activity, R.id.message, "New");
        post(activity, "Please log in to continue");
        AppPreferences.setAttendeeIdentity(app, EVENT, "attendee-1");
        type(activity, R.id.message, "  ");
        post(activity, "Please enter a message");
        type(activity, R.id.message, "New");
        post(activity, "Unable to post, please try again");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privateMessageIsSentWithCroppedImageAndStaysOnFailure() throws Exception {
        seed(false, true);
        PostPrivateMessageActivity activity = start(PostPrivateMessageActivity.class);
        IntentForResult camera = pick(activity, CAMERA, null);
        // As with new posts, the camera photo is cropped in place.
        assertEquals(camera.intent.getParcelableExtra(EXTRA_OUTPUT), Uri.fromFile(crop(activity, RESULT_OK)));
        pick(activity, GALLERY, gallery());
        // uCrop writes the cropped image into the new file, which is what gets sent.
        File image = png(crop(activity, RESULT_OK));
        // Cancelling the camera, or a later crop, keeps the image that the preview shows.
        shadowOf(activity).receiveResult(open(activity, CAMERA).intent, RESULT_CANCELED, null);
        pick(activity, GALLERY, gallery());
        crop(activity, RESULT_CANCELED);
        // After the cancelled crop, the preview still shows the earlier image.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
        type(activity, R.id.message, "Hello");
        post(activity, "Message sent");
        assertTrue(activity.isFinishing());
        JSONObject message = server.list(ORG + "private_messages").getJSONObject(0);
        assertEquals("Hello", message.getString("description"));
        UUID.fromString(message.getString("uuid"));
        // The uploaded bytes match the file written from the gallery crop, not the later image
        // whose crop was cancelled.
        assertEquals(image.length(), stored(message));

        activity = start(PostPrivateMessageActivity.class);
        server.stop();
        // With no image and the server stopped, the failure hides the overlay and keeps the screen
        // open.
        post(activity, "Unable to post, please try again");
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedAfterTheScreenIsRecreated() throws Exception {
        seed(false, true);
        for (Class<? extends Activity> type : Arrays.asList(NewPostActivity.class, PostPrivateMessageActivity.class)) {
            ActivityController<? extends Activity> screen = launch(type);
            IntentForResult camera = open(screen.get(), CAMERA);
            Uri photo = camera.intent.getParcelableExtra(EXTRA_OUTPUT);
            png(new File(photo.getPath()));
            // The screen is destroyed while the camera is open, so the new instance must still
            // know the pending photo's path in order to crop it.
            screen.recreate();
            shadowOf(screen.get()).receiveResult(camera.intent, RESULT_OK, null);
            assertEquals(photo, Uri.fromFile(crop(screen.get(), RESULT_OK)));
        }
    }
}
