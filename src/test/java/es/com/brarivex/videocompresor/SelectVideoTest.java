/*
 * Drives SelectVideo under Robolectric over files made on the test card. It lists one folder,
 * steps through the four sort orders and opens a row. Along the way it checks the shown titles,
 * each button label, the saved "sort" value and that every media cursor is closed.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SelectVideoTest extends AppTest {

    /**
     * Writes 100 zero bytes under SDCARD, making parent folders, and sets the modified time that
     * the date orders sort by.
     */
    static String file(String path, long modified) throws Exception {
        File f = new File(SDCARD, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[100]);
        f.setLastModified(modified);
        return f.getPath();
    }

    @Test
    public void listsTheFolderOwnFilesInTheChosenOrderAndOpensOne() throws Exception {
        // borrado.mp4 goes to the media store but is never written, and sub/d.mp4 and DCIM/e.mp4
        // lie outside the folder itself, so only a, B and c may show.
        mediaStore(file("Movies/a.mp4", 1000000), file("Movies/B.mp4", 3000000), file("Movies/c.mp4", 2000000),
                SDCARD + "/Movies/borrado.mp4", file("Movies/sub/d.mp4", 0), file("DCIM/e.mp4", 0));
        SelectVideo screen = Robolectric.buildActivity(SelectVideo.class,
                new Intent().putExtra("folderPath", SDCARD + "/Movies")).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_videos);
        Button byName = (Button) screen.findViewById(R.id.bt_sort_name);
        Button byDate = (Button) screen.findViewById(R.id.bt_sort_date);
        assertEquals(Arrays.asList("a.mp4", "B.mp4", "c.mp4"), column(list, R.id.tv_titulo));

        // B falls between a and c, so case is ignored. Date clicks give newest first (B 3000000, c
        // 2000000, a 1000000), then oldest first.
        String[][] orders = {{"c.mp4", "B.mp4", "a.mp4"}, {"a.mp4", "B.mp4", "c.mp4"},
                {"B.mp4", "c.mp4", "a.mp4"}, {"a.mp4", "c.mp4", "B.mp4"}};
        String[] labels = {"↑ A-Z", "↓ A-Z", "↓ Fecha", "↑ Fecha"};
        int[] saved = {1, 0, 2, 3};
        for (int click = 0; click < 4; click++) {
            Button button = click < 2 ? byName : byDate;
            button.performClick();
            idle();
            assertEquals(Arrays.asList(orders[click]), column(list, R.id.tv_titulo));
            assertEquals(labels[click], button.getText().toString());
            assertEquals(saved[click], app.getSharedPreferences("config", 0).getInt("sort", -1));
        }

        for (android.database.Cursor cursor : mediaCursors) assertTrue(cursor.isClosed());

        // After the last order (a, c, B), the second row is c.mp4.
        list.getChildAt(1).performClick();
        assertEquals(SDCARD + "/Movies/c.mp4", started(CompressVideo.class).getIntent().getStringExtra("videoPath"));
    }
}
