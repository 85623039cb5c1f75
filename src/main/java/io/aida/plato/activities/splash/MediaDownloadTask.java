/*
 * Reads the stored event's media names, then fetches each file in turn with a blocking request on
 * the worker thread. It returns false on the first failed fetch or on any exception. The content
 * must already be stored, because the names come from it.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.ion.Response;

import io.aida.plato.Level;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UserLoader;
import io.aida.plato.model.Event;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;

import java.io.File;

/**
 * Downloads the splash media of the stored event (the image, and the gif when there is one) into
 * the level's directory, under their file names. The callback runs on the main thread, with a
 * null result.
 */
public class MediaDownloadTask extends AsyncTask<Integer, Void, Boolean> {

    private final Context context;
    private final Level level;
    private final ResultCallback<Void> callback;

    public MediaDownloadTask(Activity activity, Level level, ResultCallback<Void> callback) {
        this.context = activity.getApplicationContext();
        this.level = level;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // Any exception here or in download(), including one from reading the stored event, is
            // logged to Crashlytics and reported as failure.
            Event.Media media = new ContentLoader(context, level).getEvent().getMedia();
            File levelDir = FileUtils.getLevelDir(context, level);
            // An empty image name skips the image; a failed image fetch returns before the gif is
            // tried.
            if (StringUtils.isNotEmpty(media.getImageName()) && !download(media.getImageName(), levelDir)) {
                return false;
            }
            if (media.hasGif() && !download(media.getGifName(), levelDir)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * The file is read from the level's "media" resource.
     */
    private boolean download(String name, File levelDir) throws Exception {
        // get() blocks this background thread until the file has been written to levelDir under
        // the same name, or the request has failed.
        Response<File> response = RequestFactory.create(context, level, new UserLoader(context, level).getUser())
                .load(level.buildResourceUrl(null, "media/" + name))
                .write(new File(levelDir, name)).withResponse().get();
        // Success needs both no exception and a 2xx status: 204 / 100 gives 2 and passes, while
        // 304 / 100 gives 3 and fails.
        return response.getException() == null && response.getHeaders().code() / 100 == 2;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onResult(success, null);
    }
}
