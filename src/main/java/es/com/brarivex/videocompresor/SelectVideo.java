/*
 * Lists the videos in one directory, sorted by name or by modification date, and opens the
 * compression screen for the video that is tapped. The directory comes from the "folderPath"
 * extra. onCreate restores the sort mode saved under "sort" in the "config" preferences, labels
 * the matching button and starts a VideoLoader with that mode. Each click on a sort button flips
 * the mode, saves it and starts a new VideoLoader. The loader filters MediaStore paths down to
 * that directory, sorts them and passes the list to showVideos. Mode 0 is name A–Z, 1 is name Z–A,
 * 2 is newest first and 3 is oldest first.
 */
package es.com.brarivex.videocompresor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import es.com.brarivex.videocompresor.adapter.VideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectVideo extends AppCompatActivity {
    /**
     * The two sort buttons. Each label carries an arrow showing the direction, and color and
     * weight show which button is active.
     */
    private Button sortNameButton,
            sortDateButton;
    /**
     * Reads the same "config" file that savePreference writes, so a mode saved there is seen by
     * the click handlers.
     */
    private SharedPreferences prefs;
    private boolean dividerAdded = false;

    /**
     * commit writes synchronously, so the next getInt in a click handler already sees the new
     * value.
     */
    private void savePreference(String key, int value) {
        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Sets a new VideoAdapter over the given paths on every load, replacing the previous order. An
     * empty list gives an empty view.
     */
    private void showVideos(final List<String> videos) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_videos);
        VideoAdapter videoAdapter = new VideoAdapter(videos, this);
        videoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                Intent intent = new Intent(getApplicationContext(), CompressVideo.class);
                // Passes the full path of the tapped video to CompressVideo under the "videoPath"
                // key.
                intent.putExtra("videoPath", videos.get(position));
                startActivity(intent) ;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if(!dividerAdded){
            DividerItemDecoration decorator = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
            decorator.setDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getDrawable(R.drawable.divider) : getResources().getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(decorator);
            dividerAdded = true;
        }
        recyclerView.setAdapter(videoAdapter);
    }

    //AD

    private void loadAd() {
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
        // Exceptions from the ad load are swallowed, so the list still works without a banner.
        try {
            av.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, and that counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.sel_vid));

        Intent intent = getIntent();
        final String folderPath = intent.getStringExtra("folderPath");

        // The ad container is shown only when connected, and the ad loads about 500 ms later on
        // the main thread.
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
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        sortNameButton = (Button) findViewById(R.id.bt_sort_name);
        sortDateButton = (Button) findViewById(R.id.bt_sort_date);

        // Defaults to 0 (name A–Z) when nothing is saved. Only the button for the saved mode gets
        // its label changed here; the other keeps its layout text.
        int sortMode = prefs.getInt("sort", 0);
        switch (sortMode) {
            case 0:
                sortNameButton.setText("↓ A-Z");
                break;
            case 1:
                sortNameButton.setText("↑ A-Z");
                break;
            case 2:
                sortDateButton.setText("↓ " + getString(R.string.fecha));
                break;
            case 3:
                sortDateButton.setText("↑ " + getString(R.string.fecha));
                break;
        }

        // Modes 0 and 1 highlight the name button, and modes 2 and 3 highlight the date button.
        highlightSort(sortMode < 2 ? "name" : "fecha");

        sortNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read from preferences, so it reflects the last click, including one
                // made on an earlier visit.
                int sortMode = prefs.getInt("sort", 0);
                // Any mode other than 0 switches to 0, and a click while at 0 switches to 1.
                // Starting from mode 3, one click gives 0 and a second click gives 1.
                if (sortMode != 0) {
                    sortMode = 0;
                    savePreference("sort", sortMode);
                    sortNameButton.setText("↓ A-Z");
                } else {
                    sortMode = 1;
                    savePreference("sort", sortMode);
                    sortNameButton.setText("↑ A-Z");
                }
                highlightSort("name");
                new VideoLoader(sortMode).execute(folderPath);
            }
        });

        sortDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sortMode = prefs.getInt("sort", 0);
                // From mode 0, 1 or 3, the first click gives 2 (newest first). A click while at 2
                // gives 3 (oldest first).
                if (sortMode != 2) {
                    sortMode = 2;
                    savePreference("sort", sortMode);
                    sortDateButton.setText("↓ " + getString(R.string.fecha));
                } else {
                    sortMode = 3;
                    savePreference("sort", sortMode);
                    sortDateButton.setText("↑ " + getString(R.string.fecha));
                }
                // highlightSort treats every value other than "name" as the date button, so this
                // call highlights the date button.
                highlightSort("size");
                new VideoLoader(sortMode).execute(folderPath);
            }
        });
        // Runs the first load with the saved mode. Each loader sorts with the mode passed to its
        // constructor, not with the current preference.
        new VideoLoader(sortMode).execute(folderPath);
    }

    /**
     * Colors the active button lima in bold and the other button blanco in normal weight.
     */
    public void highlightSort(String filter) {
        if (filter.equals("name")) {
            sortNameButton.setTextColor(getResources().getColor(R.color.lima));
            sortDateButton.setTextColor(getResources().getColor(R.color.blanco));
            sortNameButton.setTypeface(null, Typeface.BOLD);
            sortDateButton.setTypeface(null, Typeface.NORMAL);
        } else {
            sortNameButton.setTextColor(getResources().getColor(R.color.blanco));
            sortDateButton.setTextColor(getResources().getColor(R.color.lima));
            sortDateButton.setTypeface(null, Typeface.BOLD);
            sortNameButton.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.id_about) {
            Intent intent = new Intent(getApplicationContext(), About.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.id_ajustes) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the directory path as its single argument and returns the sorted absolute paths of the
     * videos directly inside it.
     */
    public class VideoLoader extends AsyncTask<String, Void, List<String>> {
        private int sortMode;

        public VideoLoader(int sortMode) {
            this.sortMode = sortMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading overlay is shown before the scan and hidden again in onPostExecute.
            findViewById(R.id.rel_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            List<String> list = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Keeps a row only when its parent directory equals the requested path
                    // exactly, so videos in subfolders are left out. If the extra was absent,
                    // equals(null) is false for every row and the list comes back empty.
                    if(cursor.getString(0).substring(0, cursor.getString(0).lastIndexOf(File.separator)).equals(strings[0])) {
                        // Rows whose file is no longer on disk are skipped, so every path shown
                        // exists.
                        if(new File(cursor.getString(0)).exists()) {
                            list.add(cursor.getString(0));
                        }
                    }
                }
                cursor.close();
            }
            // Turns the paths into File objects so the comparators can use getName and
            // lastModified.
            File[] files = new File[list.size()];
            for (int p = 0; p < list.size(); p++) {
                files[p] = new File(list.get(p));
            }


            // Modes below 2 compare file names ignoring case: mode 0 is ascending and mode 1
            // descending. Modes 2 and 3 compare lastModified: mode 2 puts the larger time first
            // and mode 3 the smaller. Example: times 100 and 200 give 200, 100 in mode 2 and 100,
            // 200 in mode 3.
            Arrays.sort(files, sortMode < 2 ? new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (sortMode == 0) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    } else {
                        return f2.getName().compareToIgnoreCase(f1.getName());
                    }
                }
            } : new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (sortMode == 2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    } else {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                }
            });
            // Refills the list in sorted order from the File array.
            list.clear();
            for (int u = 0; u < files.length; u++) {
                list.add(files[u].getAbsolutePath());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // GONE, unlike INVISIBLE, removes the overlay from the layout once the list is ready.
            findViewById(R.id.rel_loading).setVisibility(View.GONE);
            showVideos(strings);
        }
    }
}
