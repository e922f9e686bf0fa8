/*
 * Exercises the VideosComprimidos screen over a VideoCompresor folder on the test card, with sort
 * 1 saved beforehand. It covers listing, the empty state, and the row menu's rename, open, share
 * and delete. Each file holds its own name as bytes, so a content URI or a renamed file can be
 * checked for which file it reaches. Opening and sharing must hand out content URIs that the app's
 * content resolver reads back.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class VideosComprimidosTest extends AppTest {
    File dir = new File(SDCARD, "VideoCompresor");
    VideosComprimidos screen;
    RecyclerView list;

    void put(String name) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), name.getBytes());
    }

    @Before
    public void open() throws Exception {
        put("a_comprimido.mp4");
        put("b_recortado.mkv");
        // notas.txt never shows in the list.
        put("notas.txt");
        // Sort 1 lists names descending, so b_recortado comes before a_comprimido.
        app.getSharedPreferences("config", 0).edit().putInt("sort", 1).commit();
        screen = Robolectric.buildActivity(VideosComprimidos.class).setup().get();
        idle();
        list = (RecyclerView) screen.findViewById(R.id.rv_vid_comprimidos);
        list.setItemAnimator(null);  // rows change at once
    }

    /** Opens a row's menu and picks an item, by its place in menu_dots. */
    void menu(int row, int item) {
        // Lays the list out so its rows exist as child views to click.
        layout(list);
        list.getChildAt(row).findViewById(R.id.ib_menu).performClick();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a wrapper whose first child holds
        // it.
        ListView items = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // Item indices are 0 rename, 1 open, 2 share and 3 delete.
        items.performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void listsTheVideosInTheSavedOrderOrSaysThereAreNone() {
        assertEquals(Arrays.asList("b_recortado.mkv", "a_comprimido.mp4"), column(list, R.id.tv_titulo));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_vid).getVisibility());

        for (File f : dir.listFiles()) f.delete();
        screen.findViewById(R.id.bt_sort_name).performClick();  // lists again
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_vid).getVisibility());
        // With no videos, the "none" text shows and the sort bar hides.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_sort).getVisibility());
    }

    @Test
    public void renameKeepsTheExtensionAndStripsForbiddenCharacters() throws Exception {
        menu(1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = shown(dialog.getWindow().getDecorView(), EditText.class).get(0);
        // The box starts with the file name without its extension.
        assertEquals("a_comprimido", input.getText().toString());
        // The colon, question mark, asterisk and quote are dropped while í stays, giving mivídeo
        // plus the kept .mp4.
        input.setText("mi:vídeo?*\"");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();  // the dialog hands the click on through its handler
        assertTrue(new File(dir, "mivídeo.mp4").exists());
        assertFalse(new File(dir, "a_comprimido.mp4").exists());
        // The renamed row keeps its second place rather than being sorted again.
        assertEquals(Arrays.asList("b_recortado.mkv", "mivídeo.mp4"), column(list, R.id.tv_titulo));

        put("otro.mp4");  // a name that is taken is refused, and both files stay
        menu(1, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shown(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("otro");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(screen.getString(R.string.err_renombrando), ShadowToast.getTextOfLatestToast());
        assertEquals("a_comprimido.mp4", new String(Files.readAllBytes(new File(dir, "mivídeo.mp4").toPath())));
        assertEquals("otro.mp4", new String(Files.readAllBytes(new File(dir, "otro.mp4").toPath())));
    }

    /** The file that a content URI that the app handed out opens. */
    String opened(Uri uri) throws Exception {
        // A file-path URI fails here; player and share targets must get content URIs.
        assertEquals("content", uri.getScheme());
        // Reading through the resolver shows which file the URI reaches, since each file's bytes
        // are its name.
        return new String(app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void aRowOrItsOpenItemHandsAPlayerTheVideo() throws Exception {
        layout(list);
        // Row 0 is b_recortado.mkv in the saved order.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("b_recortado.mkv", opened(play.getData()));
        menu(1, 1);
        assertEquals("a_comprimido.mp4", opened(shadowOf(app).getNextStartedActivity().getData()));
    }

    @Test
    public void shareHandsAChooserAContentUriThatOpensTheFile() throws Exception {
        menu(0, 2);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream extra is the file's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("b_recortado.mkv", opened(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void deleteOnceConfirmedRemovesTheFileItsRowAndItsMediaStoreEntry() {
        String path = new File(dir, "b_recortado.mkv").getPath();
        // The returned list is checked for the path after the delete.
        List<String> mediaStore = mediaStore(path);
        // Item 3 asks for confirmation first; the positive button below carries out the delete.
        menu(0, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "b_recortado.mkv").exists());
        assertEquals(Arrays.asList("a_comprimido.mp4"), column(list, R.id.tv_titulo));
        assertFalse(mediaStore.contains(path));
    }
}
