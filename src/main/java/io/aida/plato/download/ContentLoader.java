/*
 * Loads the event that a level stands for and keeps one copy of it through an EventRepository.
 * load and fetchContent fetch the organisation URL asynchronously, while download does the same
 * fetch and blocks until the reply. findByCode asks the events/by_code path instead and parses the
 * reply for the caller. getEvent only reads the copy the repository holds.
 */
package io.aida.plato.download;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.ion.Response;

import io.aida.plato.Level;
import io.aida.plato.model.Event;
import io.aida.plato.repository.EventRepository;
import io.aida.plato.util.RequestFactory;

/**
 * The event content of a level: the organisation resource, stored per organisation id. Codes are
 * looked up under this level's events.
 */
public class ContentLoader extends io.aida.plato.download.base.ContentLoader<Event> {

    public ContentLoader(Context context, Level level) {
        // No endpoint is given; buildUrl never uses one, so the level alone selects the event.
        super(context, null, level, new EventRepository(context, level));
    }

    /**
     * The stored event, or null when none is stored.
     */
    public Event getEvent() {
        return getCached();
    }

    /**
     * Fetches the event from the server and stores it in place of the stored copy.
     */
    public void load(ResultCallback<Event> callback) {
        loadItem(callback);
    }

    /**
     * Fetches the event and stores it, on the calling thread. Returns whether an event was stored.
     */
    public boolean download() {
        try {
            // get() blocks until the reply arrives, so download must not run on the main thread.
            Response<String> response = RequestFactory.create(context.getApplicationContext(), site, userLoader.getUser())
                    .load(buildUrl("", "")).asString().withResponse().get();
            // Integer division keeps the status class: 204 / 100 is 2 and passes, 304 / 100 is 3
            // and returns false.
            if (response.getHeaders().code() / 100 != 2) {
                return false;
            }
            // A 2xx reply whose body yields no event still counts as failure.
            return parseItem(response.getResult()) != null;
        } catch (Exception e) {
            // Any exception, including an interrupted or failed wait, is logged to Crashlytics and
            // reported as false rather than thrown.
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * The callback gets the event with this code, not stored, or false and null when there is no
     * such event.
     */
    public void findByCode(String code, final ResultCallback<Event> callback) {
        // The code is percent-encoded so it stays one path segment; a code "a b" becomes "a%20b",
        // and a slash is encoded too.
        loadJson(Uri.encode(code), new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String body) {
                callback.onResult(success, success ? cache.load(body) : null);
            }
        });
    }

    /**
     * Stores the event at once, so the level has an event to show, then fetches its full content
     * in the background.
     */
    public void fetchContent(Event event) {
        // Saving first means getEvent returns this event even if the fetch below fails or has not
        // yet returned.
        cache.save(event.toString());
        // The outcome is ignored; callers read the result later through getEvent.
        loadItem(new ResultCallback<Event>() {
            @Override
            public void onResult(boolean success, Event result) {
            }
        });
    }

    /**
     * The event is the organisation resource itself, whatever the dates.
     */
    @Override
    protected String buildUrl(String startDate, String endDate) {
        return site.getOrganisationUrl();
    }

    @Override
    protected String getPath() {
        return "events/by_code";
    }
}
