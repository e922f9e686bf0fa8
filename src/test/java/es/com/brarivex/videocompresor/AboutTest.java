/*
 * Opens the main screen, clicks its about menu item and builds the activity that click started. It
 * then checks that the version line reads "Versión 1.1", which pins both the build's versionName
 * and the Spanish version string.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

    @Test
    public void theMenuOpensAboutWithTheVersion() {
        VideoCompressor main = Robolectric.buildActivity(VideoCompressor.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.id_about));
        About about = started(About.class);
        assertEquals("Versión 1.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
