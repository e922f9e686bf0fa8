/*
 * Checks how the open and share entry point turns an incoming intent into a CompressVideo launch
 * with a file path. openedPath builds the capture activity, asserts that it finishes at once, and
 * returns the videoPath of the activity it started, or null when it started none.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class IntentExtCaptureTest extends AppTest {
    /**
     * A file URI whose path is passed on unchanged.
     */
    Uri video = Uri.fromFile(new File(SDCARD, "DCIM/clip.mp4"));

    String openedPath(Intent intent) {
        IntentExtCapture capture = Robolectric.buildActivity(IntentExtCapture.class, intent).setup().get();
        assertTrue(capture.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(CompressVideo.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("videoPath");
    }

    @Test
    public void viewAndSendOpenCompressVideoWithThePath() {
        assertEquals(video.getPath(), openedPath(new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/*")));
        assertEquals(video.getPath(), openedPath(new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, video)));
    }

    @Test
    public void aContentUriOpensTheFileThatMediaStoreHolds() {
        mediaStore(video.getPath());
        // A content URI carries no file path; the capture resolves it through the MediaStore that
        // the line above fills with the clip's path.
        Uri content = Uri.parse("content://media/external/video/media/7");
        assertEquals(video.getPath(), openedPath(new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, content)));
    }

    @Test
    public void anyOtherActionOpensNothing() {
        assertNull(openedPath(new Intent(Intent.ACTION_MAIN)));
    }
}
