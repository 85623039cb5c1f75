/*
 * Sends real requests through RequestFactory and checks how ResponseHandler routes the answers. A
 * success body goes to onSuccess, and any other outcome goes to onFailure with its code and
 * message. A 401 or 426 also starts the login or upgrade screen, carrying the level. get() waits
 * until either callback has filled its single result slot.
 */
package io.aida.plato.util;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import io.aida.plato.AppTest;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.download.ContentLoader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ResponseHandlerTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void successToOnSuccessOtherAnswersToOnFailureAndStaleSessionOrOldAppOpenLoginOrUpgrade() throws Exception {
        assertTrue(get(EVENT.getOrganisationUrl()).startsWith("ok {"));
        assertEquals("404 Not Found", get(EVENT.getJsonUrl(null, "posts/none")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Answers the status named by the path, as the platform does for a stale session or an old app.
        assertTrue(new ContentLoader(app, EVENT).download());
        // Port 0 lets the system pick a free port, which the URL then reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // The status sent is the number in the path, and -1 means the response has no body.
            x.sendResponseHeaders(Integer.parseInt(x.getRequestURI().getPath().substring(1)), -1);
            x.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";

        assertTrue(get(url + "401").startsWith("401 "));
        assertStarted(PhonePinStartActivity.class);
        assertTrue(get(url + "426").startsWith("426 "));
        assertStarted(UpgradeActivity.class);

        http.stop(0);
        // Once the server is stopped no HTTP status arrives at all, and onFailure is given 0.
        assertTrue(get(url + "200").startsWith("0 "));
    }

    private void assertStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(EVENT, intent.getParcelableExtra("level"));
    }

    private String get(String url) {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final String[] result = {null};
        RequestFactory.create(app, EVENT, null).load(url).asString().withResponse().setCallback(new ResponseHandler(EVENT) {
            @Override
            protected void onSuccess(String body) {
                result[0] = "ok " + body;
            }

            @Override
            protected void onFailure(int statusCode, String errorMessage) {
                result[0] = statusCode + " " + errorMessage;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
