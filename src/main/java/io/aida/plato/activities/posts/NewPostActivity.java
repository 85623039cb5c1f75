/*
 * Lets the user write a timeline post with an optional title, a message and an optional square
 * image, and submits it through PostService, closing with RESULT_OK on success. onCreate reads the
 * intent extras and any saved camera target, then builds the config, service and tinted icons
 * before setupViews wires the camera button, the Facebook switch and the post button. Picking an
 * image goes from the bottom sheet through a runtime permission check to the camera or gallery.
 * onActivityResult then sets path and postImage, and showSelectedImage starts a square crop that
 * overwrites the file at path. A finished crop shows the preview and asks for Facebook publish
 * permission, and the Facebook login result also comes back through onActivityResult.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.linkedin.platform.LISessionManager;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.activities.timeline.TimelineConfig;
import io.aida.plato.download.PostService;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.ContentModule;
import io.aida.plato.model.Post2;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class NewPostActivity extends BaseNavigationActivity {

    private TextView titleText;
    private TextView messageView;
    /**
     * Holds the camera target or gallery copy only between launching a picker and handling its
     * result. It is set to null once that result is handled, and kept in the saved state so the
     * camera's result finds it after the screen is recreated.
     */
    private File tempFile;
    /**
     * Absolute path of the image to post. It comes from the extras or from the camera or gallery
     * result, and the crop writes back into this same file, which createPost later uploads.
     */
    private String path;
    /**
     * Covers the form while a post is sent. Every validation or failure branch of the post button
     * hides it again.
     */
    private View overlay;
    private String featureId;
    private String categoryId;
    private PostService postService;
    private BottomSheetLayout bottomSheet;
    private Switch postToFbSwitch;
    private TextView postToFbText;
    /**
     * Receives the Facebook results that onActivityResult forwards, and runs the
     * publish-permission callback that requestFacebookPublish registers on it.
     */
    private CallbackManager callbackManager;
    private Bitmap cameraBitmap;
    /**
     * True once an image file is attached. It selects the image branch of the post button and
     * makes showSelectedImage show the preview and start the crop.
     */
    private boolean postImage;
    /**
     * Controls whether the title field is shown and whether an empty title fails validation.
     */
    private boolean showTitle;
    private ContentModule feature;
    /**
     * Built from the feature's settings. Decides whether the image area and the Facebook option
     * appear at all.
     */
    private TimelineConfig timelineConfig;
    private Button postButton;
    private ImageView cropImageView;
    private ImageView cameraButton;
    private Bitmap facebookIconBitmap;
    private ImageView facebookIcon;
    private View postToFbContainer;
    private View imageContainer;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Every value comes from the launching intent, so extras must be present; a missing
        // boolean falls back to false.
        featureId = extras.getString("feature_id");
        categoryId = extras.getString("category_id");
        postImage = extras.getBoolean("post_Image");
        showTitle = extras.getBoolean("show_title", false);
        path = extras.getString("path");
        if (savedInstanceState != null) {
            // Restores the camera target so a result that arrives after the screen is recreated
            // can still find the photo.
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
        }

        // The feature's settings feed timelineConfig on the next step, so the lookup has to
        // succeed before anything else is built.
        feature = features.findById(featureId);

        timelineConfig = new TimelineConfig(feature.getSettings());

        // The service is bound to this feature and to the current level, so every post made here
        // goes to that feature.
        postService = new PostService(this, featureId, level);
        callbackManager = CallbackManager.Factory.create();

        initWindow();

        // Icons are tinted once here with the theme's icon colours and set on the views in
        // applyTheme.
        cameraBitmap = ImageUtils.getTintedBitmap(this, R.drawable.camera, theme.getIconColor());
        facebookIconBitmap = ImageUtils.getTintedBitmap(this, R.drawable.facebook_selected, theme.getSelectedIconColor());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", tempFile);
    }

    @Override
    public void initViews() {
        cropImageView = (ImageView) findViewById(R.id.cropImageView);
        facebookIcon = (ImageView) this.findViewById(R.id.facebook_icon);
        cameraButton = (ImageView)this.findViewById(R.id.camera);
        messageView = (TextView) this.findViewById(R.id.message);
        titleText = (TextView) this.findViewById(R.id.title_text);
        postToFbText = (TextView) this.findViewById(R.id.post_to_fb_text);
        overlay = findViewById(R.id.overlay);
        postToFbSwitch = (Switch) this.findViewById(R.id.post_to_fb);
        container = findViewById(R.id.container);
        imageContainer = findViewById(R.id.image_container);
        postToFbContainer = findViewById(R.id.post_to_fb_container);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        postButton = (Button)this.findViewById(R.id.post);
    }

    @Override
    public void applyTheme() {
        theme.styleTextViews(Arrays.asList(messageView, titleText));
        theme.styleButtons(Arrays.asList(postButton));
        theme.applyBackground(container);
        // The image area takes the theme background at 30% opacity (alpha 0.3f), so the layer
        // behind it still shows through.
        imageContainer.setBackgroundColor(ImageUtils.withAlpha(theme.getBackgroundColor(), 0.3f));
        facebookIcon.setImageBitmap(facebookIconBitmap);
        cameraButton.setImageBitmap(cameraBitmap);
        titleText.setHint(strings.get("post.title.hint"));
        messageView.setHint(strings.get("post.message.hint"));
        postButton.setText(strings.get("post.labels.post"));
        postToFbText.setTextColor(theme.getTextColor());
        // Re-enables the post button, which the submit path disables while a request is in flight.
        postButton.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_post;
    }

    @Override
    protected String getScreenTitle() {
        return strings.get("post.labels.new");
    }

    @Override
    protected void onSubmit() {
    }

    @Override
    public void setupViews() {

        // Both start hidden. The image area is shown again by the config check below or by
        // showSelectedImage.
        cropImageView.setVisibility(View.INVISIBLE);
        imageContainer.setVisibility(View.GONE);

        if (showTitle) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // show the image area when images are enabled and no image was passed in
        if (timelineConfig.isImageEnabled() && postImage == false) {
            imageContainer.setVisibility(View.VISIBLE);
        }

        showSelectedImage();

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker sheet opens through ActionRunner with the current level rather than
                // directly.
                ActionRunner.run(NewPostActivity.this, level, new Action() {
                    @Override
                    public void execute() {
                        showImagePickerSheet();
                    }
                });
            }
        });

        // show fb button if enabled in settings, and user is logged in to fb, else hide the whole container
        if (timelineConfig.isFacebookEnabled()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // The switch starts on only when the current token already holds publish_actions,
                // so no login prompt is needed just to show it.
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    postToFbSwitch.setChecked(false);
                } else {
                    postToFbSwitch.setChecked(true);
                }
            } else {
                // With no Facebook token the whole option is hidden and the switch stays
                // unchecked, so createPost receives false.
                postToFbContainer.setVisibility(View.GONE);
            }

            postToFbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only turning the switch on asks for permission. Turning it off just leaves
                    // it off for the next post.
                    if (postToFbSwitch.isChecked() == true) {
                        requestFacebookPublish();
                    }
                }
            });
        } else {
            postToFbContainer.setVisibility(View.GONE);
        }

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay goes up before validation, so each rejecting branch must hide it
                // again.
                overlay.setVisibility(View.VISIBLE);
                String title = titleText.getText().toString().trim();
                String message = messageView.getText().toString().trim();

                if (postImage == true) {
                    // With an image attached the message may be empty; only the title is checked,
                    // and only when it is shown.
                    if (showTitle && title.isEmpty()) {
                        overlay.setVisibility(View.GONE);
                        MessageUtils.show(NewPostActivity.this, NewPostActivity.this.strings.get("post.message.validation"));
                        hideLoading();
                    } else {
                        postButton.setEnabled(false);
                        // Sends the file at path and a fresh random UUID string each time. The
                        // button stays disabled until the callback re-enables it on failure.
                        postService.createPost(title, message, new File(path), categoryId, postToFbSwitch.isChecked(), UUID.randomUUID().toString(), new ResultCallback<Post2>() {
                            @Override
                            public void onResult(boolean success, Post2 createdPost) {
                                if (success) {
                                    // The result lets the screen that started this one know that a
                                    // post was created.
                                    setResult(Activity.RESULT_OK);
                                    close();
                                } else {
                                    overlay.setVisibility(View.GONE);
                                    MessageUtils.show(NewPostActivity.this, strings.get("post.message.error"));
                                    postButton.setEnabled(true);
                                }
                            }
                        });
                    }
                } else {
                    // A text-only post needs an attendee identity for this level; without one the
                    // login alert is shown instead.
                    if (AppPreferences.hasAttendeeIdentity(NewPostActivity.this, level)) {
                        // Inputs are trimmed first. For example, with showTitle false and a
                        // message of "   ", the message becomes "" and the validation message
                        // appears.
                        if ((showTitle && title.isEmpty()) || message.isEmpty()) {
                            overlay.setVisibility(View.GONE);
                            MessageUtils.show(NewPostActivity.this, NewPostActivity.this.strings.get("post.message.validation"));
                            hideLoading();
                        } else {
                            postButton.setEnabled(false);
                            // The text-only post passes null for both the file and the UUID
                            // string.
                            postService.createPost(title, message, null, categoryId, postToFbSwitch.isChecked(), null, new ResultCallback<Post2>() {
                                @Override
                                public void onResult(boolean success, Post2 createdPost) {
                                    if (success) {
                                        MessageUtils.show(NewPostActivity.this, strings.get("post.message.success"));
                                        setResult(Activity.RESULT_OK);
                                        close();
                                    } else {
                                        overlay.setVisibility(View.GONE);
                                        MessageUtils.show(NewPostActivity.this, strings.get("post.message.error"));
                                        postButton.setEnabled(true);
                                    }
                                }
                            });
                        }
                    } else {
                        overlay.setVisibility(View.GONE);
                        MessageUtils.show(NewPostActivity.this, NewPostActivity.this.strings.get("login.alert.message"));
                        hideLoading();
                    }
                }
            }
        });
    }

    /**
     * Called from setupViews and after each camera or gallery result. It does nothing unless
     * postImage is set.
     */
    private void showSelectedImage() {
        if (postImage) {
            imageContainer.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.GONE);

            // A missing or deleted file cannot be cropped or uploaded, so the screen shows a
            // message and closes.
            if (path == null || !new File(path).exists()) {
                MessageUtils.show(this, strings.get("post.message.image_not_found"));
                close();
                return;
            }

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(theme.getToolbarColor());
            options.setStatusBarColor(theme.getStatusBarColor());
            options.setActiveWidgetColor(theme.getAccentColor());
            options.setToolbarWidgetColor(theme.getToolbarTextColor());

            // Source and destination are the same file, so the 1:1 crop replaces the picked image
            // in place at path. Its result returns with UCrop.REQUEST_CROP.
            UCrop.of(Uri.fromFile(new File(path)),
                    Uri.fromFile(new File(path)))
                    .withAspectRatio(1f, 1f)
                    .withOptions(options)
                    .start(this);
        }
    }

    /**
     * Makes an empty file in the image directory for this level and keeps it in tempFile, so the
     * result for request code 1000 knows where the photo was written.
     */
    private void launchCamera() {
        try {
            tempFile = createImageFile(FileUtils.getImageDir(this, level));
        } catch (IOException ex) {
            // Error occurred while creating the File
            MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
            return;
        }


        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        new IntentBuilder(takePictureIntent).put(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)).build();

        startActivityForResult(takePictureIntent, 1000);
    }


    /**
     * The name is a random UUID plus ".png". mkdirs creates any missing parent directories and
     * createNewFile makes the empty file. An IOException goes to the caller, which shows a
     * message.
     */
    private File createImageFile(File parentDir) throws IOException {
        // Create an image file name
        String imageFileName = UUID.randomUUID().toString();
        File image = new File(parentDir, imageFileName + ".png");

        image.getParentFile().mkdirs();

        image.createNewFile();

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook request codes go both to callbackManager, which runs the callback from
        // requestFacebookPublish, and to the LinkedIn session manager.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped file is previewed, and a Facebook publish request follows if the token
            // lacks that permission.
            final Uri resultUri = UCrop.getOutput(data);
            cropImageView.setImageURI(resultUri);
            requestFacebookPublish();

        } else if (resultCode == UCrop.RESULT_ERROR) {
            MessageUtils.show(this, strings.get("post.message.crop_image_failed"));
            close();

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            // A cancelled crop closes the screen; a cancelled picker returns to the form.
            close();
        }

        // photo taken with the camera
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // The camera wrote into tempFile, so its path becomes the image to crop and post.
                path = tempFile.getAbsolutePath();
                postImage = true;
                showSelectedImage();
            } else {
                // A cancelled capture leaves an empty placeholder, and it is deleted here.
                if (tempFile != null) {
                    tempFile.delete();
                }

            }

            // Cleared on both outcomes, so a later save of the instance state does not carry a
            // stale camera target.
            tempFile = null;
        }

        // image picked from the gallery
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                try {
                    // The picked content is decoded to a bitmap and written to a local file,
                    // because the crop and upload both need a real path. saveBitmapToCache leaves
                    // that file in tempFile.
                    saveBitmapToCache(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage));

                    path = tempFile.getAbsolutePath();
                    postImage = true;
                    showSelectedImage();

                    tempFile = null;

                } catch (IOException e) {
                    MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                // user didn't choose an image
                MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Called when the switch is turned on and after each successful crop. It acts only when
     * Facebook is enabled and a token exists but lacks publish_actions; a token that already has
     * it changes nothing.
     */
    private void requestFacebookPublish() {
        if (timelineConfig.isFacebookEnabled()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    // The callback is registered on the shared callbackManager, and the login that
                    // follows reports back through onActivityResult.
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    handleLoginResult(loginResult);
                                }

                                public void handleLoginResult(LoginResult result) {
                                    // Checking the switch re-enters requestFacebookPublish through
                                    // its listener. If the new token holds publish_actions, that
                                    // second call does nothing.
                                    postToFbSwitch.setChecked(true);
                                }

                                @Override
                                public void onCancel() {
                                    MessageUtils.show(NewPostActivity.this, NewPostActivity.this.strings.get("fb.message.error"));
                                    // Unchecking does not trigger the listener's request, because
                                    // the listener acts only on a checked switch.
                                    postToFbSwitch.setChecked(false);
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    MessageUtils.show(NewPostActivity.this, NewPostActivity.this.strings.get("fb.message.error"));
                                    postToFbSwitch.setChecked(false);
                                }
                            }
                    );
                    // Starts the login that asks only for publish_actions.
                    LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
                }
            } else {
                // not logged in to Facebook, so publishing stays off
                postToFbSwitch.setChecked(false);
            }
        }

    }

    /**
     * Builds a list sheet from R.menu.pick_image with localized item titles. A tap dismisses the
     * sheet, asks for the matching runtime permission, and on grant starts the gallery with code
     * 1001 or the camera.
     */
    private void showImagePickerSheet() {
        MenuSheetView menuSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, strings.get("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }

                if (menuItem.getItemId() == R.id.from_gallery) {
                    // While a permission request is still pending, the tap is ignored and no
                    // second request starts.
                    if (!Dexter.isRequestOngoing()) {
                        Dexter.checkPermission(new EmptyPermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Asks any app that returns image content, through a chooser, and
                                // the result arrives with code 1001.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                            }

                            View.OnClickListener settingsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Opens the system settings page for this app's own package so
                                    // the user can grant the permission there.
                                    Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            };

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                                // Only a permanent denial shows a message, with a Settings action.
                                // An ordinary denial is silent and can be asked again next time.
                                if (deniedResponse.isPermanentlyDenied()) {
                                    Snackbar.make(bottomSheet, strings.get("global.message.storage_permission"), Snackbar.LENGTH_LONG)
                                            .setAction("Settings", settingsListener)
                                            .show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                           PermissionToken token) {
                                // The request continues without showing any rationale of its own.
                                token.continuePermissionRequest();
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else if (menuItem.getItemId() == R.id.take_photo) {

                    if (!Dexter.isRequestOngoing()) {
                        Dexter.checkPermission(new EmptyPermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The camera is launched only after the camera permission is
                                // granted.
                                launchCamera();
                            }

                            View.OnClickListener settingsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            };

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                                if (deniedResponse.isPermanentlyDenied()) {
                                    Snackbar.make(bottomSheet, strings.get("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                            .setAction("Settings", settingsListener)
                                            .show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                           PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }, Manifest.permission.CAMERA);
                    }
                }
                // Returns true for every item, so the tap is always treated as handled.
                return true;
            }
        });

        menuSheetView.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheetView.getMenu();
        MenuItem fromGallery = menu.findItem(R.id.from_gallery);
        MenuItem takePhoto = menu.findItem(R.id.take_photo);
        fromGallery.setTitle(strings.get("timeline.labels.from_gallery"));
        takePhoto.setTitle(strings.get("timeline.labels.take_photo"));
        bottomSheet.showWithSheetView(menuSheetView);
    }

    /**
     * Writes the bitmap to a new temp file in the app cache directory and stores that file in
     * tempFile for the caller to read. It returns the same bitmap it was given.
     */
    private Bitmap saveBitmapToCache(Bitmap bm) throws IOException {
        File cacheDir = getCacheDir();
        File outFile = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        FileUtils.saveBitmap(bm, outFile);
        tempFile = new File(outFile.getPath());
        return bm;
    }


}
