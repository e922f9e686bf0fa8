/*
 * Exercises the compression settings screen against a real four-second clip that ffmpeg makes. It
 * covers the origin line, the size estimate for each level and without audio, the trim bar, and
 * the storage permission flow. It also covers the info, help and play actions and the bit rates
 * read for a long film. Each test starts from the screen that open() builds after ffmpeg is
 * installed, and idle() lets the screen's probe post its results. Helpers read the estimate back
 * as bytes, pick a level through the spinner's listener and drag trim thumbs with touch events.
 */
package es.com.brarivex.videocompresor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class CompressVideoTest extends AppTest {
    File source;
    CompressVideo screen;

    @Before
    public void open() throws Exception {
        // ffmpeg must be installed before the screen probes the clip.
        installFfmpeg();
        source = makeVideo("DCIM/clip.mp4", 4);
        screen = Robolectric.buildActivity(CompressVideo.class,
                new Intent().putExtra("videoPath", source.getPath())).setup().get();
        // Lets the probe's results reach the origin and estimate lines.
        idle();
    }

    String estimate() {
        return text(screen, R.id.tv_output);
    }

    /** The estimate's size in bytes, read back from its "~ 1.2 MB". */
    double estimatedBytes() {
        // For "Salida: 00:00:04 | ~ 1.2 MB" this takes "1.2 MB", splits it into 1.2 and MB, and
        // returns 1.2e6; kB counts as 1e3 and any other unit as 1.
        String[] size = estimate().substring(estimate().indexOf("~ ") + 2).split(" ");
        return Double.parseDouble(size[0]) * (size[1].equals("MB") ? 1e6 : size[1].equals("kB") ? 1e3 : 1);
    }

    void level(int position) {
        Spinner spinner = (Spinner) screen.findViewById(R.id.spin_compres);
        // Calls the listener directly, the same as picking that row, without opening the spinner's
        // dropdown.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /** Drags the trim bar's start or end thumb to x, as a finger does. */
    static void drag(View bar, boolean start, float x) {
        bar.draw(new Canvas());  // the bar places its thumbs when drawn
        // Presses from the bar's edge inward, one pixel per step, until a thumb takes the touch
        // and the bar turns pressed; start moves right from 0, end moves left from the width.
        for (float down = start ? 0 : bar.getWidth(); !bar.isPressed(); down += start ? 1 : -1)
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void theProbeFillsTheOriginAndTheLevelAndAudioSetTheEstimate() {
        // The origin line is the probed duration and the source size in the platform's short
        // format.
        assertEquals("Origen: 00:00:04 | " + Formatter.formatShortFileSize(app, source.length()), text(screen, R.id.tv_origen));
        level(0);  // no compression keeps the whole file
        assertEquals("Salida: 00:00:04 | ~ " + Formatter.formatShortFileSize(app, source.length()), estimate());
        level(1);
        double light = estimatedBytes();
        // Level 9 is also saved as modoCompres; its estimate must be under half of level 1's, and
        // dropping the sound lowers it further.
        level(9);
        assertEquals(9, app.getSharedPreferences("config", 0).getInt("modoCompres", -1));
        double strong = estimatedBytes();
        assertTrue(strong < light / 2);
        screen.findViewById(R.id.cb_no_audio).performClick();
        assertTrue(estimatedBytes() < strong);
    }

    @Test
    public void theTrimBarSetsTheTimesAndCompressSendsThem() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The trim view's first child is the bar that takes touches; it needs a layout before it
        // has a width.
        View bar = ((ViewGroup) screen.findViewById(R.id.seekbar_video)).getChildAt(0);
        layout(bar);
        // 324 and 864 are 30% and 80% of the 1080-pixel width that layout() gives, so on a
        // four-second clip the thumbs land near 1.2 s and 3.2 s, shown as whole seconds.
        drag(bar, true, 324);
        drag(bar, false, 864);
        assertEquals("00:00:01", text(screen, R.id.tv_min));
        assertEquals("00:00:03", text(screen, R.id.tv_max));
        // The output duration follows the trim: 3 − 1 = 2 s.
        assertTrue(estimate(), estimate().startsWith("Salida: 00:00:02 | ~ "));
        screen.findViewById(R.id.bt_start).performClick();
        Intent job = started(StartCompresion.class).getIntent();
        assertTrue(job.getBooleanExtra("hayRecorte", false));
        assertEquals("00:00:01", job.getStringExtra("iniRecorte"));
        assertEquals("00:00:03", job.getStringExtra("finRecorte"));
        assertEquals(2, job.getIntExtra("secsRecorte", 0));
        // No level was picked in this test, so 5 is the level the screen starts with.
        assertEquals(5, job.getIntExtra("compresion", -1));
    }

    @Test
    public void compressAsksForStorageFirst() {
        screen.findViewById(R.id.bt_start).performClick();
        // The start button asks for storage with request code 5 before it starts anything.
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).clearNextStartedActivities();  // the system's permission screen
        // A refusal starts nothing and explains itself in a dialog; a later grant with the same
        // code goes ahead.
        screen.onRequestPermissionsResult(5, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(screen.getString(R.string.activar_permiso), message(ShadowDialog.getLatestDialog()));
        screen.onRequestPermissionsResult(5, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Without a trim, the job intent carries no hayRecorte extra at all.
        assertFalse(started(StartCompresion.class).getIntent().hasExtra("hayRecorte"));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoHelpAndPreview() throws Exception {
        screen.findViewById(R.id.tv_origen).performClick();
        // about 2000 + 128 Kbit/s were asked of ffmpeg; its probe reads back the audio rate
        String info = message(ShadowDialog.getLatestDialog());
        // The pattern allows any four-digit video rate and an audio rate from 100 to 199 Kbits/s.
        assertTrue(info, info.matches("Video bitRate = \\d{4} Kbits/s\nAudio bitRate = 1\\d\\d Kbits/s"));
        screen.findViewById(R.id.bt_recortador).performClick();
        assertEquals(screen.getString(R.string.deslize_recortar), message(ShadowDialog.getLatestDialog()));
        screen.findViewById(R.id.ib_play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play hands the viewer a content URI rather than a file path, and reading through it
        // gives the clip's exact bytes.
        assertEquals("content", play.getData().getScheme());
        assertArrayEquals(Files.readAllBytes(source.toPath()), app.getContentResolver().openInputStream(play.getData()).readAllBytes());
    }

    @Test
    public void theBitRatesOfALongFilmComeFromItsSoundTrack() throws Exception {
        // a two-hour, 1 GB film whose first track is the sound, as the device's media classes read it
        File film = new File(SDCARD, "Movies/peli.mp4");
        film.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(film, "rw")) {
            // Only the length is set, so the file reports 1 GB without any data being written.
            f.setLength(1_000_000_000L);
        }
        // A duration of 7,200,000 ms is two hours.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getPath()), new ShadowMediaPlayer.MediaInfo(7_200_000, 0));
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        sound.setInteger(MediaFormat.KEY_BIT_RATE, 320000);
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        picture.setInteger(MediaFormat.KEY_BIT_RATE, 790000);
        // The sound track is added first, so it is track 0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(film.getPath()), sound, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(film.getPath()), picture, new byte[0]);
        screen = Robolectric.buildActivity(CompressVideo.class, new Intent().putExtra("videoPath", film.getPath())).setup().get();
        idle();
        screen.findViewById(R.id.tv_origen).performClick();
        // The video rate comes from the file size and the sound track, not from the picture
        // track's 790000. 1e9 bytes × 8 / 7200 s ≈ 1,111,111 bit/s, about 1111 Kbits/s. Minus the
        // 320 Kbits/s of sound, that gives 791.
        assertEquals("Video bitRate = 791 Kbits/s\nAudio bitRate = 320 Kbits/s", message(ShadowDialog.getLatestDialog()));
    }
}
