/*
 * Holds the level's user in a UserRepository and fetches it by the attendee identity kept in
 * AppPreferences. getUser only reads the store. load requests attendees/<identity>, saves the
 * reply and passes on what the store's save returns. clearUser deletes the stored user and the
 * identity together.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.User;
import io.aida.plato.repository.UserRepository;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;

/**
 * The user of a level: read from the local store, fetched from the server by the attendee
 * identity, and forgotten on logout.
 */
public class UserLoader {

    private final Context context;
    private final Level level;
    private final UserRepository store;

    public UserLoader(Context context, Level level) {
        this.context = context;
        this.level = level;
        this.store = new UserRepository(context, level);
    }

    /**
     * The stored user, or null when there is none.
     */
    public User getUser() {
        return store.loadCurrent();
    }

    public void clearUser() {
        store.delete();
        // The identity is cleared too, since load builds its URL from it; left set, a later load
        // would fetch the same attendee again.
        AppPreferences.setAttendeeIdentity(context, level, null);
    }

    /**
     * Fetches the attendee's user and stores it before the callback gets it.
     */
    public void load(final ResultCallback<User> callback) {
        // Call load only once an identity is stored; identity "abc" gives the path attendees/abc.
        String url = level.getJsonUrl(null, "attendees/" + AppPreferences.getAttendeeIdentity(context, level));

        // The request carries the user stored so far, which may be null before the first load.
        RequestFactory.create(context.getApplicationContext(), level, getUser()).load(url).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        // The body is saved before the callback runs, so getUser already returns
                        // the new user inside it.
                        callback.onResult(true, store.save(body));
                    }
                });
    }
}
