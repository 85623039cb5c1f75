package io.aida.plato.activities.container.splash;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.aida.plato.AppTest;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreSplashActivityTest extends AppTest {

    @Test
    public void downloadsContentThenMediaAndOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new ContentLoader(app, EVENT).download());

        Intent intent = new Intent(app, PreSplashActivity.class).putExtra("level", EVENT);
        final PreSplashActivity activity = Robolectric.buildActivity(PreSplashActivity.class, intent).setup().get();
        assertEquals("Demo Conference", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ContainerSplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(FileUtils.getLevelDir(app, EVENT), "splash.png").exists());
    }
}
