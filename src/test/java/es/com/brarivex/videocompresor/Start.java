package es.com.brarivex.videocompresor;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README), not a test: runs the app under Robolectric as a launcher does,
 * from the launcher intent that the manifest gives, and prints what its screen shows.
 */
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        idle();
        System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
        for (String text : texts(screen.getWindow().getDecorView())) System.out.println(text);
    }
}
