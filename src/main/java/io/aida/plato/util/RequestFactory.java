/*
 * Builds Ion requests for one level and one user, and every request goes through withHeaders. The
 * attendee identity is read from AppPreferences each time a request is started, not when the
 * factory is made, so a factory kept across a login sends the new identity.
 */
package io.aida.plato.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.User;

/**
 * Starts Ion requests that carry the device id and, when known, the level's attendee identity and
 * the user's id as headers.
 */
public class RequestFactory {

    private final Context context;
    private final Level level;
    private final User user;

    private RequestFactory(Context context, Level level, User user) {
        this.context = context;
        this.level = level;
        this.user = user;
    }

    /**
     * The user may be null.
     */
    public static RequestFactory create(Context context, Level level, User user) {
        return new RequestFactory(context, level, user);
    }

    /**
     * A GET, which Ion turns into a POST once a body (for example form parameters) is set.
     */
    public Builders.Any.B load(String url) {
        return withHeaders(Ion.with(context).load(url));
    }

    /**
     * A POST.
     */
    public Builders.Any.B post(String url) {
        return withHeaders(Ion.with(context).load("POST", url));
    }

    /**
     * A PUT.
     */
    public Builders.Any.B put(String url) {
        return withHeaders(Ion.with(context).load("PUT", url));
    }

    private Builders.Any.B withHeaders(Builders.Any.B builder) {
        // The device id is sent on every request, whether the user is logged in or not.
        builder.setHeader("X-Device-Id", AppPreferences.getDeviceId(context));
        // Null before login. In that case the header is left out rather than sent empty.
        String identity = AppPreferences.getAttendeeIdentity(context, level);
        if (identity != null) {
            builder.setHeader("X-Attendee-Identity", identity);
        }
        // A user whose JSON has no id sends no X-User-Id header, the same as a null user.
        if (user != null && user.getId() != null) {
            builder.setHeader("X-User-Id", user.getId());
        }
        return builder;
    }
}
