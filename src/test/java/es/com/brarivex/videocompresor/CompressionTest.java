/*
 * Runs whole compression jobs with the real ffmpeg. The cases are a job from the settings screen
 * to the output file, a trim, a stream with no duration, a cancel midway, and files ffmpeg cannot
 * read. Each job goes through the progress screen, which starts ComandoServIntent. runJob then
 * runs that recorded service intent on the test thread and idles the main looper so the screen
 * receives the service's broadcasts. Results are checked through the output file under
 * VideoCompresor, the screen's texts and the service's static lastResult.
 */
package es.com.brarivex.videocompresor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class CompressionTest extends AppTest {

    @Before
    public void install() {
        installFfmpeg();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /** The service that the screen started runs its job to the end; the screen gets its broadcasts. */
    void runJob() {
        Intent job = shadowOf(app).getNextStartedService();
        // Checks that the screen started the compression service and not something else.
        assertEquals(ComandoServIntent.class.getName(), job.getComponent().getClassName());
        // handleIntent runs the job on this thread and returns once ffmpeg has ended.
        Robolectric.buildIntentService(ComandoServIntent.class, job).create().handleIntent();
        // The broadcasts sent during the job reach the screen only here.
        idle();
    }

    /** A picture-only H.264 stream with no container, so ffmpeg reads no duration from it. */
    static File makeStream(String path) throws Exception {
        File f = new File(SDCARD, path);
        f.getParentFile().mkdirs();
        // Raw H.264 with no sound: two seconds at 25 frames a second.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc2=s=320x240:r=25", "-t", "2", "-c:v", "libx264", f.getPath());
        return f;
    }

    @Test
    public void compressesAVideoEndToEnd() throws Exception {
        File source = makeVideo("DCIM/clip.mp4", 4);
        CompressVideo screen = Robolectric.buildActivity(CompressVideo.class,
                new Intent().putExtra("videoPath", source.getPath())).setup().get();
        idle();
        assertTrue(text(screen, R.id.tv_origen), text(screen, R.id.tv_origen).contains("00:00:04"));
        screen.findViewById(R.id.bt_start).performClick();
        StartCompresion progress = started(StartCompresion.class);
        runJob();
        // The output goes under VideoCompresor on external storage, named after the source with
        // _comprimido added.
        File out = new File(SDCARD, "VideoCompresor/clip_comprimido.mp4");
        // Default settings must give a smaller, non-empty file.
        assertTrue(out.length() > 0 && out.length() < source.length());
        assertEquals("Tarea completada: " + Formatter.formatShortFileSize(app, out.length()), text(progress, R.id.tv_resultado));

        // The notification opens the screen again: it shows the last result and starts nothing.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's pending intent gives back the intent it wraps, which is then opened
        // as the system would.
        Intent reopen = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        StartCompresion again = Robolectric.buildActivity(StartCompresion.class, reopen).setup().get();
        assertEquals(text(progress, R.id.tv_resultado), text(again, R.id.tv_resultado));
        // Reopening with no extras and no job running starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aTrimGivesAShorterFile() throws Exception {
        File source = makeVideo("DCIM/clip.mp4", 4);
        // Extras are set by hand, as CompressVideo sends them: a bit rate of 1000 and a trim from
        // 1 s to 3 s, two seconds long.
        Robolectric.buildActivity(StartCompresion.class, new Intent().putExtra("videoPath", source.getPath())
                .putExtra("bitRateVideo", 1000).putExtra("hayRecorte", true).putExtra("iniRecorte", "00:00:01")
                .putExtra("finRecorte", "00:00:03").putExtra("secsRecorte", 2)).setup();
        runJob();
        assertEquals("00:00:02", durationOf(new File(SDCARD, "VideoCompresor/clip_comprimido.mp4")));
    }

    @Test
    public void aStreamOfUnknownDurationIsCompressedToo() throws Exception {
        File source = makeStream("DCIM/clip.h264");
        Robolectric.buildActivity(StartCompresion.class, new Intent().putExtra("videoPath", source.getPath())
                .putExtra("bitRateVideo", 500)).setup();
        runJob();
        assertEquals("00:00:02", durationOf(new File(SDCARD, "VideoCompresor/clip_comprimido.mp4")));
    }

    @Test
    public void cancelStopsFfmpegAndDropsTheOutput() throws Exception {
        // ffmpeg reads a stream that goes on until ffmpeg stops
        byte[] chunk = Files.readAllBytes(makeStream("DCIM/clip.h264").toPath());
        File live = new File(SDCARD, "DCIM/live.h264");
        // A named pipe: ffmpeg's reads wait on the feeder's writes, so the job has no end of its
        // own.
        run("mkfifo", live.getPath());
        Thread feeder = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(live)) {
                while (true) out.write(chunk);
            } catch (IOException e) {}  // ffmpeg has closed the stream
        });
        // A daemon thread cannot keep the test JVM alive if it never stops.
        feeder.setDaemon(true);
        feeder.start();
        StartCompresion progress = Robolectric.buildActivity(StartCompresion.class,
                new Intent().putExtra("videoPath", live.getPath()).putExtra("bitRateVideo", 500)).setup().get();
        Intent job = shadowOf(app).getNextStartedService();
        ComandoServIntent service = Robolectric.buildIntentService(ComandoServIntent.class, job).create().get();
        // The job runs on its own thread because onHandleIntent blocks until ffmpeg stops, and
        // this thread must press cancel meanwhile.
        Thread worker = new Thread(() -> service.onHandleIntent(job));
        worker.start();
        File out = new File(SDCARD, "VideoCompresor/live_comprimido.mp4");
        // Waits up to 500 × 20 ms = 10 s for ffmpeg to create the output, so the cancel comes
        // after encoding has begun.
        for (int i = 0; !out.exists() && i < 500; i++) Thread.sleep(20);
        progress.findViewById(R.id.bt_cancelar).performClick();
        worker.join(10000);
        // Delivers the CANCEL broadcast to the screen.
        idle();
        assertEquals(progress.getString(R.string.job_cancel), text(progress, R.id.tv_resultado));
        // The feeder ends only when a write fails, which happens once ffmpeg has stopped and
        // closed the pipe.
        feeder.join(10000);
        assertFalse("ffmpeg still reads", feeder.isAlive());
        assertFalse(out.exists());
    }

    @Test
    public void anUnreadableFileGivesErrorAndItsLog() throws Exception {
        File bad = new File(SDCARD, "DCIM/bad.mp4");
        bad.getParentFile().mkdirs();
        // Text bytes with an .mp4 name, which ffmpeg rejects with an "Invalid data" message.
        Files.write(bad.toPath(), "no es un vídeo".getBytes());
        StartCompresion progress = Robolectric.buildActivity(StartCompresion.class,
                new Intent().putExtra("videoPath", bad.getPath())).setup().get();
        runJob();
        assertEquals("ERROR", ComandoServIntent.lastResult);
        assertFalse(new File(SDCARD, "VideoCompresor/bad_comprimido.mp4").exists());
        // ffmpeg's last line appears under the error text, and the log button opens the full log
        // saved for this job.
        assertTrue(text(progress, R.id.tv_resultado).contains("Invalid data"));
        progress.findViewById(R.id.bt_log).performClick();
        DebugActivity log = started(DebugActivity.class);
        assertTrue(text(log, R.id.tv_debug).contains("Invalid data"));

        // a file that is gone fails too, though ffmpeg's last line names no error
        Robolectric.buildActivity(StartCompresion.class, new Intent().putExtra("videoPath", SDCARD + "/DCIM/borrado.mp4")).setup();
        runJob();
        assertEquals("ERROR", ComandoServIntent.lastResult);
    }
}
