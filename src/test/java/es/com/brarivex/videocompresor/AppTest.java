package es.com.brarivex.videocompresor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's part for every test: storage, MediaStore, ffmpeg-made videos, layout. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One external storage folder for all tests: VideosComprimidos and FileProvider keep the
     * first one that they see.
     */
    static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    Application app;

    @Before
    public void setUpDevice() throws IOException, InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run at once; their onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        run("rm", "-rf", SDCARD.getPath());
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        mediaCursors.clear();
    }

    static String run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** A real video with picture and sound that ffmpeg makes. */
    static File makeVideo(String path, int seconds) throws IOException, InterruptedException {
        File f = new File(SDCARD, path);
        f.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc2=s=320x240:r=25,noise=alls=30:allf=t", "-f", "lavfi",
                "-i", "sine=f=440", "-t", "" + seconds, "-c:v", "libx264", "-b:v", "2M", "-c:a", "aac", "-b:a", "128k", f.getPath());
        return f;
    }

    /** The duration that ffmpeg reads, as HH:MM:SS. */
    static String durationOf(File f) throws IOException, InterruptedException {
        String out = new String(new ProcessBuilder("ffmpeg", "-i", f.getPath()).redirectErrorStream(true).start()
                .getInputStream().readAllBytes());
        int i = out.indexOf("Duration: ") + 10;
        return out.substring(i, i + 8);
    }

    /** What VideoCompressor does at the first start: FfmpegInstallTask copies ffmpeg from the assets. */
    void installFfmpeg() {
        new FfmpegInstallTask(app).execute(new Void[0]);
    }

    /** The cursors that the MediaStore below has handed out. */
    static final List<Cursor> mediaCursors = new ArrayList<>();

    /** The device's MediaStore: the video query answers these paths, and a delete removes one. */
    static List<String> mediaStore(String... paths) {
        final List<String> data = new ArrayList<>(Arrays.asList(paths));
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                for (String path : data) cursor.addRow(new Object[]{path});
                mediaCursors.add(cursor);
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return data.remove(args[0]) ? 1 : 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        return data;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out on a phone-sized screen; a RecyclerView makes its rows then. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of one view in each row of a list, once laid out. */
    static List<String> column(android.support.v7.widget.RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** The views of a type that a row, dialog or screen shows, in order. */
    static <T extends View> List<T> shown(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The texts that a row or screen shows, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (android.widget.TextView text : shown(v, android.widget.TextView.class)) out.add(text.getText().toString());
        return out;
    }

    /** The activity that the app started last, checked for its class and started as the system would. */
    <T extends Activity> T started(Class<T> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }
}
