/*
 * Runs VideoCompressor under Robolectric. Starting it leaves an ffmpeg binary in the app's files
 * folder that answers -version. Its two buttons open SelectFolder and VideosComprimidos once
 * storage may be written, and ask for the permission otherwise.
 */
package es.com.brarivex.videocompresor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class VideoCompressorTest extends AppTest {

    @Test
    public void startInstallsFfmpegThatRuns() throws Exception {
        Robolectric.buildActivity(VideoCompressor.class).setup();
        // Runs the installed binary; its output doubles as the assertion message, so a failure
        // shows what it printed.
        String out = run(new File(app.getFilesDir(), "ffmpeg").getPath(), "-version");
        assertTrue(out, out.startsWith("ffmpeg version"));
    }

    @Test
    public void withStorageGrantedTheButtonsOpenTheLists() {
        // The permission is granted beforehand, so each click starts its screen without a
        // permission request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        VideoCompressor main = Robolectric.buildActivity(VideoCompressor.class).setup().get();
        main.findViewById(R.id.file_selector).performClick();
        assertEquals(SelectFolder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bt_vids_compres).performClick();
        assertEquals(VideosComprimidos.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageIsAskedForEachButtonAndDenialShowsTheDialog() {
        VideoCompressor main = Robolectric.buildActivity(VideoCompressor.class).setup().get();
        main.findViewById(R.id.file_selector).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The folder button asks with request code 5 and the compressed-videos button with 6, so
        // each result is routed by its code.
        assertEquals(5, request.requestCode);
        shadowOf(app).clearNextStartedActivities();  // the system's permission screen
        // On denial a dialog shows the activar_permiso text and no screen is started.
        main.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.activar_permiso),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.findViewById(R.id.bt_vids_compres).performClick();
        request = shadowOf(main).getLastRequestedPermission();
        assertEquals(6, request.requestCode);
        // A grant under code 6 opens the compressed-videos list.
        main.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VideosComprimidos.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
