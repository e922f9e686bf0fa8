/*
 * Checks the folder picker against a MediaStore answered from a fixed list of paths. It expects
 * one row per folder with name, full path and video count, and a refresh menu item that rereads
 * MediaStore. A row click must open SelectVideo with that folder, and a toast must show when no
 * video is found.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SelectFolderTest extends AppTest {

    @Test
    public void listsEachFolderWithItsCountRefreshesAndOpensOne() {
        // MediaStore's order mixes the folders; the picker groups them all the same.
        mediaStore(SDCARD + "/DCIM/a.mp4", SDCARD + "/Movies/b.mp4", SDCARD + "/DCIM/c.mp4");
        SelectFolder screen = Robolectric.buildActivity(SelectFolder.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_folders);
        layout(list);
        assertEquals(2, list.getChildCount());
        // A row shows the folder's name, its full path and how many videos it holds: a.mp4 and
        // c.mp4 make 2.
        assertEquals(Arrays.asList("DCIM", SDCARD + "/DCIM", "2"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Movies", SDCARD + "/Movies", "1"), texts(list.getChildAt(1)));

        // Registering again swaps the provider, so the refresh sees a fourth video in a new
        // folder.
        mediaStore(SDCARD + "/DCIM/a.mp4", SDCARD + "/Movies/b.mp4", SDCARD + "/DCIM/c.mp4", SDCARD + "/WhatsApp/d.mp4");
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(screen.getString(R.string.refresh_folders), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DCIM", "Movies", "WhatsApp"), column(list, R.id.tv_titulo));

        // The second row is Movies, so SelectVideo gets that folder's full path.
        list.getChildAt(1).performClick();
        assertEquals(SDCARD + "/Movies", started(SelectVideo.class).getIntent().getStringExtra("folderPath"));
    }

    @Test
    public void withNoVideosSaysSo() {
        mediaStore();
        Robolectric.buildActivity(SelectFolder.class).setup();
        idle();
        assertEquals(app.getString(R.string.no_found_videos), ShadowToast.getTextOfLatestToast());
    }
}
