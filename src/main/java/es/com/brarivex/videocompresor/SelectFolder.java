/*
 * Lists the folders that hold videos on external storage and opens the video picker for the folder
 * that is tapped. onCreate starts a FolderLoader. Its background step reads every video path from
 * MediaStore, sorts the paths by parent directory and folds each run of equal directories into one
 * Folder with a file count. onPostExecute then passes that list to showFolders, or shows a toast
 * when nothing was found. The isLoading flag is set in onPreExecute and cleared in onPostExecute,
 * so the refresh menu item cannot start a second scan while one runs. A banner ad is added only
 * when a network connection is up.
 */
package es.com.brarivex.videocompresor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import es.com.brarivex.videocompresor.adapter.FolderAdapter;
import es.com.brarivex.videocompresor.model.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFolder extends AppCompatActivity {
    /**
     * True from a FolderLoader's onPreExecute until its onPostExecute. Both run on the main
     * thread, so the menu handler always reads a settled value.
     */
    private boolean isLoading = false;
    /**
     * showFolders runs again after each refresh, and this flag keeps the divider from being added
     * to the same RecyclerView more than once, which would draw stacked dividers.
     */
    private boolean dividerAdded = false;


    /**
     * Builds a fresh FolderAdapter over the given list on every call and attaches it, so a refresh
     * replaces the shown rows instead of merging with them.
     */
    private void showFolders(final List<Folder> folders) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_folders);

        FolderAdapter adapter = new FolderAdapter(folders, this);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's adapter position indexes the same list the adapter was built
                // from, so the path sent to SelectVideo matches the row.
                int position = recyclerView.getChildAdapterPosition(view);
                Intent intent = new Intent(getApplicationContext(), SelectVideo.class);
                // SelectVideo reads this "folderPath" extra and keeps only the videos whose parent
                // directory equals it exactly.
                intent.putExtra("folderPath", folders.get(position).getFolderPath());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (!dividerAdded) {
            DividerItemDecoration decorator = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
            // Context.getDrawable(int) exists only from Lollipop onward, so older devices load the
            // divider through Resources.
            decorator.setDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getDrawable(R.drawable.divider) : getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(decorator);
            dividerAdded = true;
        }
        recyclerView.setAdapter(adapter);
    }

    //AD

    private void loadAd() {
        // The banner is created in code and added to the linear_admob container that onCreate made
        // visible.
        LinearLayout llAdmob = (LinearLayout) findViewById(R.id.linear_admob);
        AdView av = new AdView(this);
        av.setAdUnitId(getString(R.string.id_banner));
        av.setAdSize(AdSize.a);
        llAdmob.addView(av);
        AdRequest adRequest = new AdRequest.Builder().b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("363DAE3BF7A03473A6ED73B8368D2FF4")
                .b("2C01D36A493D141968B466AE10A5DE4B").b("9993143959E4FED8031832D979466D9D")
                .b("1E113FD7F5A9DF6BC9A7D0C1696B486D").b("388BCB4542703D481E516210CDCA831D")
                .b("FB443EECC322075196E32417754C5B89").b("794B5866BA64C26DE5FCC0C193E74843")
                .b("7C68858866920ACEE2C267C42D82C35E").b("02835DF8CE19FA89527E02DE0B967FD4")
                .b("B97DFA6D8A8C806D06A0314B1E7D3ABB").build();
        // Any exception from loading the ad is swallowed, so the folder list still works without a
        // banner.
        try {
            av.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Shows a short toast centered on screen with a custom background. If any step fails, for
     * example when the toast view is not a LinearLayout, the catch shows a plain long toast with
     * the same message instead.
     */
    public void showToast(String message) {
        try {
            Toast toast = Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            // setBackground exists from Jelly Bean onward, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
            } else {
                toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
            }
            // Centers the message text inside the toast when the default layout has a child at
            // index 0.
            if (toastLayout.getChildCount() > 0) {
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setGravity(Gravity.CENTER);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.sel_folders));

        // The ad container stays hidden while offline. When connected, it is shown at once and the
        // ad is loaded about 500 ms later through a Handler on the main thread, after onCreate has
        // returned.
        if (isNetworkAvailable()) {
            final LinearLayout layout = (LinearLayout) findViewById(R.id.linear_admob);
            layout.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();

                }
            }, 500);
        }

        // Starts the first scan; its result arrives in onPostExecute on the main thread.
        new FolderLoader().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_select_folder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            // A refresh tap while a scan is running is ignored but still reported as handled.
            if (!isLoading) {
                new FolderLoader().execute();
                showToast(getString(R.string.refresh_folders));
            }
            return true;
        } else if (id == R.id.id_about) {
            startActivity(new Intent(getApplicationContext(), About.class));
            return true;
        } else if (id == R.id.id_ajustes) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans MediaStore off the main thread and returns one Folder per video directory, or null
     * when there are no video rows.
     */
    public class FolderLoader extends AsyncTask<Void, Void, List<Folder>> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Set before doInBackground starts, so a refresh tap that comes early already sees the
            // scan as running.
            isLoading = true;

        }

        @Override
        protected List<Folder> doInBackground(Void... voids) {
            List<String> lista = new ArrayList<>();
            List<Folder> folders;
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The DATA column holds each video's file path, and it is the only column read.
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lista.add(cursor.getString(0));
                }
                cursor.close();
                // Sorting on the text before the last separator, ignoring case, puts all files of
                // one directory next to each other. The grouping loop below depends on that order.
                if (lista.size() > 1) {
                    Collections.sort(lista, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.substring(0, o1.lastIndexOf(File.separator)).compareToIgnoreCase(o2
                                    .substring(0, o2.lastIndexOf(File.separator)));
                        }
                    });
                }
            }
            String before, file;
            int repetidos = 0;
            // Walks the sorted paths while tracking three values. before is the current directory,
            // file is the first path seen in it, and repetidos counts the extra files after that
            // one. When the directory changes, the finished group becomes a Folder with count
            // repetidos + 1. Example: /a/x.mp4, /a/y.mp4, /b/z.mp4 gives repetidos 1 at i=1. At
            // i=2 it adds Folder("a", "/a", "/a/x.mp4", 2), and the last-index branch then adds
            // Folder("b", "/b", "/b/z.mp4", 1).
            if (lista.size() > 0) {

                before = lista.get(0).substring(0, lista.get(0).lastIndexOf(File.separator));
                file = lista.get(0);
                folders = new ArrayList<>();
                for (int i = 0; i < lista.size(); i++) {
                    if (i > 0) {
                        if (lista.get(i).substring(0, lista.get(i).lastIndexOf(File.separator)).equals(before)) {
                            repetidos++;
                        } else {
                            // The folder name is the last segment of the directory path, e.g.
                            // "Camera" from /storage/DCIM/Camera.
                            final String name = before.substring(before.lastIndexOf(File.separator) + 1,
                                    before.length());

                            folders.add(new Folder(name, before, file, repetidos + 1));
                            repetidos = 0;
                            before = lista.get(i).substring(0, lista.get(i).lastIndexOf("/"));
                            file = lista.get(i);
                        }
                    }
                    // The last element never triggers a directory change, so its open group is
                    // added here. With a single path, this branch adds one Folder with count 1.
                    if (i == (lista.size() - 1)) {
                        final String name = before.substring(before.lastIndexOf(File.separator) + 1,
                                before.length());
                        folders.add(new Folder(name, before, file, repetidos + 1));

                        before = lista.get(i).substring(0, lista.get(i).lastIndexOf("/"));
                        file = lista.get(i);

                    }
                }
                return folders;
            }
            // Reached when the cursor was null or had no rows; onPostExecute turns this null into
            // the no-videos toast.
            return null;
        }

        @Override
        protected void onPostExecute(List<Folder> folders) {
            super.onPostExecute(folders);
            // Hides the progress container whether or not any folders were found.
            findViewById(R.id.lin_pb).setVisibility(View.INVISIBLE);
            if (folders != null) {
                showFolders(folders);
            } else {
                showToast(getString(R.string.no_found_videos));
            }
            isLoading = false;
        }
    }
}
