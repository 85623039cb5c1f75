/*
 * Downloads a level's content and then its media before showing the level's splash, on a themed
 * card with the app name, icon, a status message and a progress bar. onCreate reads the "level"
 * extra, styles and binds the views, then calls loadContent. loadContent runs ContentDownloadTask
 * and, only after that succeeds, MediaDownloadTask. While they run, a timer advances the bar in
 * shrinking steps toward 90. Success jumps the bar to 100, opens ContainerSplashActivity with the
 * same level and closes this screen. A failure at either step stops the timer, empties the bar and
 * shows a retry button that restarts the whole sequence.
 */
package io.aida.plato.activities.container.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.activities.common.ThemeHelper;
import io.aida.plato.activities.splash.ContentDownloadTask;
import io.aida.plato.activities.splash.MediaDownloadTask;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.model.Event;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PreSplashActivity extends AppCompatActivity {

    protected Level level;
    private Event content;
    private ThemeHelper themeHelper;
    private View container;
    private View loadingContainer;
    private ImageView appIcon;
    private TextView appName;
    private Button retryButton;
    private TextView messageView;
    private MaterialProgressBar progressBar;
    private ContentDownloadTask contentTask;
    private MediaDownloadTask mediaTask;
    private Bundle extras;

    private int splashDelayMs = 2000;
    /**
     * Handler holding the next pending progress tick. Each tick replaces it with a new Handler
     * before posting, so this field always refers to the one with the pending post, and clearing
     * it ends the loop.
     */
    private Handler progressHandler;
    /**
     * Percentage shown by the bar. It is a float so the half-step increments above 70 add up, and
     * it is rounded only when drawn.
     */
    private float progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        this.level = extras.getParcelable("level");
        if (this.level == null) {
            throw new RuntimeException("Cannot work without a level");
        }

        // The event is read before any download starts, so the name and icon can be shown while
        // the tasks run.
        this.content = new ContentLoader(this, this.level).getEvent();
        this.themeHelper = new ThemeHelper(this, this.level);

        setContentView(R.layout.container_pre_splash);

        bindViews();
        styleProgressBar();
        bindContent();
        // loadContent runs after bindViews, because its callbacks and ticks touch progressBar,
        // retryButton and messageView.
        loadContent();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry restarts from the content task, not the media task, even when the content
                // step had already succeeded.
                retryButton.setVisibility(View.GONE);
                messageView.setText("Please wait while we download the event content.");
                loadContent();
            }
        });

    }

    private void loadContent() {
        startProgressAnimation();
        contentTask = new ContentDownloadTask(this, this.level, new ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, Void result) {
                if (!success) {
                    showError();
                } else {
                    // The media task is created only inside the content task's success branch, so
                    // it never starts before content has downloaded.
                    mediaTask = new MediaDownloadTask(PreSplashActivity.this, level, new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean success, Void result) {
                            if (!success) {
                                showError();
                            } else {
                                // stop the progress animation
                                if (progressHandler != null) {
                                    // The repost loop is cancelled before the bar is forced to
                                    // 100, so no later tick runs after success.
                                    progressHandler.removeCallbacksAndMessages(null);
                                }
                                progress = 100;
                                updateProgress();
                                // finish this activity
                                Intent intent = new Intent(PreSplashActivity.this, ContainerSplashActivity.class);
                                new IntentBuilder(intent).put("level", level).build();
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    mediaTask.execute(0);
                }
            }
        });
        contentTask.execute(0);
    }

    private void showError() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        // Resetting to 0 means a retry starts the bar from empty.
        progress = 0;
        updateProgress();
        retryButton.setVisibility(View.VISIBLE);
        messageView.setText("Something went wrong while fetching the app content. Please retry");
    }

    private void startProgressAnimation() {
        progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each 500 ms tick adds 2 below 30, 1 below 70, 0.5 below 90, and nothing at 90 or
                // above. Reaching 30 takes 15 ticks (7.5 s), reaching 70 takes another 40 ticks
                // (20 s), and reaching 90 takes another 40 ticks (20 s). After about 47.5 s the
                // bar holds at 90 until a task ends, while ticks keep reposting.
                if (progress < 30) {
                    progress += 2;
                } else if (progress < 70) {
                    progress += 1;
                } else if (progress < 90) {
                    progress += 0.5f;
                }
                updateProgress();
                startProgressAnimation();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // The tick reposts itself, so it ends with the screen.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void updateProgress() {
        // The bar takes whole numbers, so Math.round turns, for example, 30.5 into 31.
        this.progressBar.setProgress(Math.round(this.progress));
    }

    private void bindContent() {
        appName.setText(content.getName());
        // The icon is fetched from its URL by Picasso and set into appIcon when it arrives.
        Picasso.with(this).load(content.getMedia().getIconUrl()).into(appIcon);
    }

    private void bindViews() {

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appName = (TextView) findViewById(R.id.app_name);
        messageView = (TextView) findViewById(R.id.message);
        retryButton = (Button) findViewById(R.id.retry);
        progressBar = (MaterialProgressBar) findViewById(R.id.progress);
        container = findViewById(R.id.container);
        loadingContainer = findViewById(R.id.loading_container);
    }

    private void styleProgressBar() {
        this.themeHelper.applyBackground(container);
        this.themeHelper.styleCard(loadingContainer, Arrays.asList(appName, messageView));
        this.themeHelper.styleButtons(Arrays.asList(retryButton));

        // All four states map to the same icon color, so the bar keeps one tint in every state.
        // ColorStateList uses the first entry whose states match.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                themeHelper.getIconColor(),
                themeHelper.getIconColor(),
                themeHelper.getIconColor(),
                themeHelper.getIconColor()
        };

        ColorStateList list = new ColorStateList(states, colors);
        progressBar.setProgressTintList(list);
    }

}
