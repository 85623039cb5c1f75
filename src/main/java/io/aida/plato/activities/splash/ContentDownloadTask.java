/*
 * Runs ContentLoader.download() on a worker thread and reports its boolean result to the callback
 * once the task finishes, with no progress updates.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import io.aida.plato.Level;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.ResultCallback;

/**
 * Downloads and stores the event content of a level in the background. The callback runs on the
 * main thread, with a null result.
 */
public class ContentDownloadTask extends AsyncTask<Integer, Void, Boolean> {

    private final Context context;
    private final Level level;
    private final ResultCallback<Void> callback;

    public ContentDownloadTask(Activity activity, Level level, ResultCallback<Void> callback) {
        // The application context outlives the activity, so a task still running after the screen
        // closes does not keep that activity alive.
        this.context = activity.getApplicationContext();
        this.level = level;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // The Integer params passed to execute() are ignored; only the level given to the
        // constructor matters.
        return new ContentLoader(context, level).download();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // AsyncTask calls onPostExecute on the main thread, so the callback may update views
        // directly.
        callback.onResult(success, null);
    }
}
