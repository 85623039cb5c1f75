/*
 * Shows a level's splash image, or plays its GIF once instead when the content has one, over the
 * theme background, then moves on after a delay. The level comes from the launching intent's
 * "level" extra and its content from ContentLoader, and the image and GIF files are read from the
 * level's directory. The delay is 2000 ms, or the GIF's duration plus 2000 ms. When it ends,
 * author mode opens the author home screen if an author identity is stored, or the author login if
 * not, and closes this screen. Any other mode hands off to SplashNavigator.
 */
package io.aida.plato.activities.container.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.activities.preview.AuthorHomeActivity;
import io.aida.plato.activities.preview.AuthorLoginActivity;
import io.aida.plato.activities.splash.SplashNavigator;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.model.Event;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ContainerSplashActivity extends AppCompatActivity {

    private Level level;
    private Event content;
    private File levelDir;
    private View container;
    private ImageView splashImage;
    private GifImageView gifView;
    private Bundle extras;
    /**
     * Default wait before navigating. It is replaced once a GIF loads, so the GIF can finish
     * playing before the screen changes.
     */
    private int splashDelayMs = 2000;
    private GifDrawable gifDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        this.level = extras.getParcelable("level");
        // A missing level extra fails at once, because every later step reads content and files
        // for that level.
        if (this.level == null) {
            throw new RuntimeException("Cannot work without a level");
        }

        this.content = new ContentLoader(this, this.level).getEvent();

        setContentView(R.layout.splash);

        gifView = (GifImageView) findViewById(R.id.splash_gif);
        splashImage = (ImageView) findViewById(R.id.splash_image);

        container = findViewById(R.id.container);

        // fill the background
        container.setBackgroundColor(new ThemeHelper(this).getBackgroundColor());

        try {
            // A failure here is only logged, and the rest of onCreate continues with whatever
            // levelDir holds.
            levelDir = FileUtils.getLevelDir(this, level);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

        //load the image
        File image = new File(levelDir, content.getMedia().getImageName());
        // When the image file is absent the ImageView stays empty and only the themed background
        // shows.
        if (image.exists()) {
            Picasso.with(this).load(image).into(splashImage);
        }

        //load the gif if we have one
        if (content.getMedia().hasGif()) {
            // An IOException anywhere in this block is logged and skips the remaining steps. The
            // static image then stays visible and the delay stays at 2000 ms, because the view
            // swap and the new delay come after the read.
            try {
                File gif = new File(levelDir, content.getMedia().getGifName());
                gifDrawable = new GifDrawable(readFile(gif));
                gifView.setBackground(gifDrawable);
                // Example: a GIF lasting 3000 ms gives a 5000 ms delay, so its last frame stays on
                // screen for two seconds before navigation.
                splashDelayMs = gifDrawable.getDuration() + 2000;

                splashImage.setVisibility(View.INVISIBLE);
                gifView.setVisibility(View.VISIBLE);
                // play the gif only once
                gifDrawable.setLoopCount(1);
                gifDrawable.start();

            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        // The Handler is created on the UI thread in onCreate, so the runnable runs there. It uses
        // splashDelayMs as read at this point, after the GIF branch has had its chance to change
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.isAuthorMode()) {
                    // show author login or home
                    Intent intent;
                    if (AppPreferences.getAuthorIdentity(ContainerSplashActivity.this) != null) {
                          intent = new Intent(ContainerSplashActivity.this, AuthorHomeActivity.class);
                    } else {
                          intent = new Intent(ContainerSplashActivity.this, AuthorLoginActivity.class);
                    }
                    // The level is passed on under the same "level" key this screen reads it from.
                    new IntentBuilder(intent).put("level", level).build();
                    startActivity(intent);
                    finish();
                } else {
                    // show regular splash
                    SplashNavigator.start(SplashNavigator.target, ContainerSplashActivity.this, level);
                }
            }
        }, splashDelayMs);

    }

    private byte[] readFile(File file) throws IOException{
        // The buffer is sized from the file length so the whole file is read by one readFully
        // call. If the file turns out shorter, readFully throws EOFException, which is an
        // IOException and is caught by the GIF block. The try-with-resources closes the stream
        // either way.
        byte[] buffer = new byte[(int) file.length()];
        try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            new DataInputStream(stream).readFully(buffer);
        }
        return buffer;
    }

}
