/*
 * Lets the user write a private message, optionally with a square-cropped image, and sends it
 * through PrivateMessageService. The camera button opens a picker sheet. After a runtime
 * permission check, the camera result (1000) or gallery result (1001) is sent to a 1:1 crop, and a
 * successful crop (UCrop.REQUEST_CROP) shows the preview and promotes tempFile to imageFile.
 * Submitting sends the text with imageFile, or null when no crop has finished, and a fresh random
 * UUID string, with the overlay shown until the callback arrives.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.download.PrivateMessageService;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.Post2;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ActionRunner;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PostPrivateMessageActivity extends BaseNavigationActivity {

    /**
     * The last cropped image, sent along on submit. A null value sends the message without an
     * image.
     */
    private File imageFile;
    /**
     * The camera target or gallery crop destination. It becomes imageFile only once its crop
     * succeeds, so a cancel keeps the earlier image. It is kept in the saved state so the camera's
     * result finds it after the screen is recreated.
     */
    private File tempFile;
    private PrivateMessageService messageService;
    private TextView messageView;
    private View overlay;
    private ImageView cropImageView;
    private ImageView cameraButton;
    private BottomSheetLayout bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound to the current level, so messages go out under that level.
        messageService = new PrivateMessageService(this, level);
        if (savedInstanceState != null) {
            // Restores the camera target so the result for code 1000 can still crop it after the
            // screen is recreated.
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", tempFile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.timeline_post_private_message;
    }

    @Override
    protected String getScreenTitle() {

        return strings.get("timeline.labels.private_message");
    }

    @Override
    public void initViews() {
        cropImageView = (ImageView) findViewById(R.id.cropImageView);
        messageView = (TextView) this.findViewById(R.id.message);
        cameraButton = (ImageView) this.findViewById(R.id.camera);
        bottomSheet = (BottomSheetLayout) this.findViewById(R.id.bottomsheet);
        overlay = this.findViewById(R.id.overlay);

    }

    @Override
    public void setupViews() {

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRunner.run(PostPrivateMessageActivity.this, level, new Action() {
                    @Override
                    public void execute() {
                        showImagePickerSheet();
                    }
                });
            }
        });
    }

    @Override
    public void applyTheme() {
        // Only the hint is themed; the other views keep their layout styling.
        messageView.setHint(strings.get("post.message.hint"));
    }

    @Override
    protected void onSubmit() {
        // Sends whatever image was last cropped successfully, or none if no crop has finished.
        sendMessage(imageFile);
    }

    private void sendMessage(final File imageFile) {
        overlay.setVisibility(View.VISIBLE);
        // The text is sent as typed, with no trimming or empty check, and with a new random UUID
        // string for each send.
        messageService.send(messageView.getText().toString(), imageFile,
                UUID.randomUUID().toString(),new ResultCallback<Post2>() {
            @Override
            public void onResult(boolean success, Post2 sentMessage) {
                overlay.setVisibility(View.GONE);

                // On success the screen closes before the confirmation is shown. On failure
                // hideLoading runs as well.
                if (success) {
                    close();
                    MessageUtils.show(PostPrivateMessageActivity.this, strings.get("contact_organiser.message.success"));
                } else {
                    hideOverlayAndReset();
                    MessageUtils.show(PostPrivateMessageActivity.this, strings.get("post.message.error"));
                }
            }
        });
    }

    /**
     * Hides both this screen's overlay and the loading state kept by the base class.
     */
    private void hideOverlayAndReset() {
        overlay.setVisibility(View.GONE);
       hideLoading();
    }

    /**
     * Builds a list sheet from R.menu.pick_image with localized titles. A tap dismisses the sheet,
     * asks for the matching runtime permission, and on grant opens the gallery with code 1001 or
     * the camera.
     */
    private void showImagePickerSheet() {
        MenuSheetView menuSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, strings.get("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }

                if (menuItem.getItemId() == R.id.from_gallery) {
                    // A tap made while a permission request is still pending is ignored.
                    if (!Dexter.isRequestOngoing()) {
                        Dexter.checkPermission(new EmptyPermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // The chooser result returns with code 1001 and is cropped into a
                                // new local file.
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                            }

                            View.OnClickListener settingsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Opens the system settings page for this app's own package so
                                    // a permanently denied permission can be granted there.
                                    Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            };

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                                // Only a permanent denial shows the message with a Settings
                                // action; an ordinary denial is silent.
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
     * The empty target file is created first so the camera can write into it. It is kept in
     * tempFile, which later becomes the crop target and, once cropped, the file that is sent.
     */
    private void launchCamera() {
        try {
            tempFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
            return;
        }


        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        new IntentBuilder(takePictureIntent).put(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)).build();

        startActivityForResult(takePictureIntent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same themed crop options serve both the camera crop and the gallery crop.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(theme.getToolbarColor());
        options.setStatusBarColor(theme.getStatusBarColor());
        options.setActiveWidgetColor(theme.getAccentColor());
        options.setToolbarWidgetColor(theme.getToolbarTextColor());

        // photo taken with the camera: crop it in place
        if (requestCode == 1000) {
            // The camera already wrote into tempFile, so the crop overwrites it in place. On
            // failure the empty placeholder is deleted and the attached image stays.
            if (resultCode == RESULT_OK) {
                UCrop.of(Uri.fromFile(new File(tempFile.getAbsolutePath())),
                        Uri.fromFile(new File(tempFile.getAbsolutePath())))
                        .withAspectRatio(1f, 1f)
                        .withOptions(options)
                        .start(this);
            } else if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        // image picked from the gallery: crop it into a new file
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // A gallery image is a content Uri, so a new local file is created as the crop
                    // destination. That file is what gets sent once the crop succeeds.
                    tempFile = createImageFile();
                    // The source is the picked content Uri and the destination is the new local
                    // file, so the original image is not changed.
                    UCrop.of(data.getData(),
                            Uri.fromFile(tempFile))
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                            .start(this);

                } catch (IOException e) {
                    MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
                }
            } else {
                // user didn't choose an image
                MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            // The crop output Uri is only used for the preview. The file itself is already in
            // tempFile.
            final Uri resultUri = UCrop.getOutput(data);
            cropImageView.setImageURI(resultUri);
            cropImageView.setVisibility(View.VISIBLE);
            // Only now does the cropped file become the one sent. A cancelled crop leaves the
            // earlier imageFile in place.
            imageFile = tempFile;

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error keeps any previously attached imageFile.
            MessageUtils.show(this, strings.get("global.message.image_setting_failure"));
        }
    }

    /**
     * Makes an empty file named with a random UUID plus ".png" in the message image directory for
     * this level. mkdirs creates any missing parent directories, and an IOException goes to the
     * caller, which shows a message.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = UUID.randomUUID().toString();
        File appDir = FileUtils.getMessageImageDir(this, level);
        File image = new File(appDir, imageFileName + ".png");

        image.getParentFile().mkdirs();

        image.createNewFile();

        return image;
    }

}
