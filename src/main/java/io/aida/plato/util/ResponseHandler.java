/*
 * Sorts each Ion result into success or failure for a subclass. Errors are checked before the
 * status, and the login and upgrade events are posted only after onFailure has run.
 */
package io.aida.plato.util;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.io.File;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.activities.login.LoginRequiredEvent;
import io.aida.plato.activities.splash.UpgradeRequiredEvent;

/**
 * Ion callback for a text response. A 2xx status goes to onSuccess with the body; any other status
 * goes to onFailure with the status and its message, and a network error goes to onFailure with
 * status 0 and the error's message. A 401 (the session's identity is no longer accepted) also
 * posts LoginRequiredEvent and a 426 (this app version must be upgraded) UpgradeRequiredEvent for
 * the level.
 */
public abstract class ResponseHandler implements FutureCallback<Response<String>> {

    private final Level level;

    public ResponseHandler(Level level) {
        this.level = level;
    }

    @Override
    public void onCompleted(Exception e, Response<String> response) {
        if (e == null) {
            // An error stored on the response counts the same as one passed in directly.
            e = response.getException();
        }
        if (e != null) {
            // Status 0 marks a failure with no HTTP status. The method returns before any header
            // is read.
            onFailure(0, e.getMessage());
            return;
        }
        int statusCode = response.getHeaders().code();
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(response.getResult());
            return;
        }
        // onFailure is called before either event is posted.
        onFailure(statusCode, response.getHeaders().message());
        // Only 401 and 426 post events. Other failures, such as 404 or 500, reach onFailure alone.
        if (statusCode == 401) {
            EventBus.getDefault().post(new LoginRequiredEvent(level));
        } else if (statusCode == 426) {
            EventBus.getDefault().post(new UpgradeRequiredEvent(level));
        }
    }

    /**
     * The file that a download wrote, or null when it failed. Ion writes the body of any status, so
     * a status other than 2xx is a failure too, and what was written is removed.
     */
    public static File getDownloadedFile(Exception e, Response<File> response) {
        if (e == null) {
            e = response.getException();
        }
        // The status is read only when there is no error. For example, a 404 page written to the
        // file fails this test.
        if (e == null && response.getHeaders().code() >= 200 && response.getHeaders().code() < 300) {
            return response.getResult();
        }
        if (response != null && response.getResult() != null) {
            // Whatever Ion wrote, whole or partial, is removed so it is not taken for a finished
            // download.
            response.getResult().delete();
        }
        return null;
    }

    protected abstract void onSuccess(String body);

    protected abstract void onFailure(int statusCode, String errorMessage);
}
