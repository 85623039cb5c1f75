/*
 * Runs two steps in a fixed order: ContentDownloadTask first, then MediaDownloadTask, which reads
 * the event that the first step stored. Both callbacks arrive on the main thread, so they can
 * update the message and retry button directly. Success hands off to SplashNavigator, which also
 * finishes this activity. Any failure shows the retry button, and a retry starts again from the
 * content step.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

/**
 * Downloads a level's content and then its media, as the pre-splash does, for a level with nothing
 * stored yet, then goes on through SplashNavigator. Either failure offers a retry.
 */
public class FirstTimeDownloadActivity extends AppCompatActivity {

    private Level level;
    private TextView messageView;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing "level" extra both fall back to
        // AppConfig.defaultLevel, so level is never null after this.
        level = extras == null ? null : extras.getParcelable("level");
        if (level == null) {
            level = AppConfig.defaultLevel;
        }
        setContentView(R.layout.container_pre_splash);
        messageView = (TextView) findViewById(R.id.message);
        retryButton = (Button) findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });
        // The first attempt starts at creation. Later attempts come only from the retry button,
        // which is visible only after a failure.
        download();
    }

    private void download() {
        // Hiding the retry button while a download runs keeps a second chain from starting on top
        // of the first.
        retryButton.setVisibility(View.GONE);
        messageView.setText("Please wait while we download the event content.");
        new ContentDownloadTask(this, level, new ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, Void result) {
                if (!success) {
                    showError();
                    return;
                }
                // The media step starts only after the content step succeeds, because the media
                // names come from the stored event.
                new MediaDownloadTask(FirstTimeDownloadActivity.this, level, new ResultCallback<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        if (success) {
                            SplashNavigator.start(SplashNavigator.target, FirstTimeDownloadActivity.this, level);
                        } else {
                            showError();
                        }
                    }
                }).execute(0);
            }
        }).execute(0);
    }

    /**
     * Both failure paths end here, so the button and message are always left in the same retry
     * state.
     */
    private void showError() {
        retryButton.setVisibility(View.VISIBLE);
        messageView.setText("Something went wrong while fetching the app content. Please retry");
    }
}
