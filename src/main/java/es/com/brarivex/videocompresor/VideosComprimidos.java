/*
 * Lists the video files in the VideoCompresor folder on external storage, sorted by the order
 * saved under "sort" in the "config" preferences, and opens a tapped file in an external player.
 * VideoListTask reads and sorts the folder off the main thread. showResult then either hands the
 * paths to showVideos or shows the empty message. Each sort button switches the saved order
 * between two values, saves it, updates the highlight and starts a new VideoListTask. The sort
 * codes are 0 for name A-Z, 1 for name Z-A, 2 for newest first and 3 for oldest first.
 */
package es.com.brarivex.videocompresor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.com.brarivex.videocompresor.adapter.CompressedVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideosComprimidos extends AppCompatActivity {

    /**
     * Suffixes are tested with endsWith, which is case-sensitive, so "clip.MP4" does not match
     * ".mp4".
     */
    public static final String videoExtensions[] = {".mp4", ".3gp", ".webm", ".mkv", ".avi", ".mpg", ".wmv", ".mov", ".ogv", ".mpeg", ".qt", ".asf", ".asx", ".wm", ".wmx", ".wvx", ".vob", ".m4v",
            ".3gpp", ".3gpp2", ".3g2", ".3gpp", ".dl", ".dif", ".dv", ".fli", ".ts", ".mpe", ".mxu", ".lsf", ".lsx", ".mng", "movie", "wrf"};

    /**
     * Built once, when the class loads, from the external storage root at that moment.
     */
    private static final String videoDirectory = Environment.getExternalStorageDirectory()+"/VideoCompresor";

    private Button sortNameButton, sortDateButton;

    private RecyclerView recyclerView;

    private SharedPreferences prefs;

    /**
     * Keeps showVideos from adding another divider decoration each time the list is reloaded.
     */
    private boolean dividerAdded = false;


    private void saveInt(String etiqueta, int valor){

        SharedPreferences.Editor configEditor = getSharedPreferences("config",MODE_PRIVATE).edit();
        configEditor.putInt(etiqueta,valor);
        configEditor.commit();
    }

    /**
     * An inner class, so it can reach the activity's views and showVideos. onPreExecute and
     * onPostExecute run on the main thread; doInBackground and listVideos run on a background
     * thread.
     */
    public class VideoListTask extends AsyncTask{

        /**
         * One of the sort codes 0 to 3, fixed when the task is built.
         */
        private int sortOrder;

        public VideoListTask(int sort){
            this.sortOrder = sort;
        }

        /**
         * Lists folders[0], sorts every entry, then keeps only the names ending in a known video
         * suffix. Filtering after the sort keeps the sorted order in the returned paths.
         */
        protected List<String> listVideos(String... folders){

            File dir = new File(folders[0]);
            List<String> videoList = new ArrayList<>();
            File[] filelist = dir.listFiles();

            // listFiles returns null when the folder is missing or cannot be read. The result is
            // then an empty list, and the no-videos message appears.
            if(filelist!=null){

                if(filelist.length>0){

                    //  Ordenar los ficheros según el criterio elegido
                    Comparator<File> comparator;

                    // Codes below 2 compare names ignoring case: 0 sorts ascending, and any other
                    // code below 2 sorts descending.
                    if(sortOrder<2){
                        comparator = new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {

                                int result;

                                if(sortOrder==0)
                                    result = file1.getName().compareToIgnoreCase(file2.getName());
                                else
                                    result = file2.getName().compareToIgnoreCase(file1.getName());

                                return result;
                            }
                        };
                    }
                    else{
                        comparator = new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {

                                int result;

                                // Comparing file2 to file1 gives descending time. With file1 at
                                // 100 and file2 at 200, the result is positive, so file2 comes
                                // first. Any code other than 2 sorts oldest first.
                                if(sortOrder==2)
                                    result = Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                                else
                                    result = Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());

                                return result;
                            }
                        };
                    }

                    Arrays.sort(filelist, comparator);

                    for(File file:filelist){
                        for (String videoExtension : videoExtensions) {

                            // The break stops at the first matching suffix, so a name that matches
                            // several entries, such as "a.3gpp", is added only once.
                            if (file.getName().endsWith(videoExtension)) {
                                videoList.add(file.getAbsolutePath());
                                break;
                            }
                        }
                    }
                }

            }

            return videoList;
        }

        protected void showResult(List<String> videoList){

            // Calls AsyncTask's own onPostExecute before updating the views.
            super.onPostExecute(videoList);

            //  Ocultar mensaje 'cargando' y mostrar los vídeos si los hay
            findViewById(R.id.rel_loading).setVisibility(View.GONE);

            // The sort bar is shown only when there is at least one video.
            if(videoList.size()>0) {

                findViewById(R.id.tv_no_vid).setVisibility(View.GONE);
                findViewById(R.id.linear_sort).setVisibility(View.VISIBLE);
                showVideos(videoList);
            }
            else{

                findViewById(R.id.linear_sort).setVisibility(View.GONE);
                findViewById(R.id.tv_no_vid).setVisibility(View.VISIBLE);
            }

        }


        @Override
        protected Object doInBackground(Object[] args) {
            // Every execute call in this activity passes a String[], which this cast requires.
            return listVideos((String[]) args);
        }

        @Override
        protected void onPostExecute(Object args){
            // The result is the List built by listVideos.
            showResult((List<String>)args);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //   Mostrar mensaje 'cargando'
            findViewById(R.id.rel_loading).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Each call builds a new layout manager and adapter from the given list, replacing those
     * already set on the RecyclerView.
     */
    private void showVideos(final List<String> videos){

        //  Estabecer layout manager del recycler view
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        //   Instanciar y establecer adapter
        CompressedVideoAdapter adapter = new CompressedVideoAdapter(videos,this);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Obtener posición del objeto clicado
                int pos = recyclerView.getChildAdapterPosition(v);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Wraps the path in a content URI from the FileProvider registered under this
                // authority, which must match the provider declared for the app. The read-grant
                // flag lets the receiving player open the file.
                intent.setDataAndType(FileProvider.getUriForFile(VideosComprimidos.this,
                        "es.com.brarivex.videocompresor.provider", new File(videos.get(pos))), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });


        //  Añadir divisor entre objetos del recycler view si no está ya añadido
        if(!dividerAdded){

            // The divider runs vertically, matching the orientation of the LinearLayoutManager.
            DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);

            Drawable dividerDrawable;
            // Context.getDrawable(int) exists from Lollipop on; older versions use the Resources
            // method.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                dividerDrawable = getDrawable(R.drawable.divider);
            else
                dividerDrawable = getResources().getDrawable(R.drawable.divider);

            divider.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(divider);

            dividerAdded=true;
        }

        recyclerView.setAdapter(adapter);

    }

    private void loadAd(){
        //  Crear objeto AdView con el identificador de AdMob, agregar configuración del mismo y mostrarlo en la ui
        LinearLayout linear_admob = (LinearLayout)findViewById(R.id.linear_admob);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_banner));
        adView.setAdSize(AdSize.a);
        linear_admob.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("363DAE3BF7A03473A6ED73B8368D2FF4")
                .b("2C01D36A493D141968B466AE10A5DE4B")
                .b("9993143959E4FED8031832D979466D9D")
                .b("1E113FD7F5A9DF6BC9A7D0C1696B486D")
                .b("388BCB4542703D481E516210CDCA831D")
                .b("FB443EECC322075196E32417754C5B89")
                .b("794B5866BA64C26DE5FCC0C193E74843")
                .b("7C68858866920ACEE2C267C42D82C35E")
                .b("02835DF8CE19FA89527E02DE0B967FD4")
                .b("B97DFA6D8A8C806D06A0314B1E7D3ABB")
                .build();


        try{
            adView.loadAd(adRequest);
        }catch(Exception e){
        }
    }

    private boolean isNetworkAvailable(){

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();

        return ((net!=null)&&net.isConnected());
    }

    public void highlightSort(String sort){

        //  Resaltar boton de ordenación que se ha pulsado y quitar resaltado a anterior seleccionado
        Button buttonToUnselect;

        // Any value other than "name" takes the date branch, so both the "fecha" passed by
        // onCreate and the "size" passed by the date button highlight the date button.
        if(sort.equals("name")){

            sortNameButton.setTextColor(getResources().getColor(R.color.lima));
            sortDateButton.setTextColor(getResources().getColor(R.color.blanco));
            sortNameButton.setTypeface(null,Typeface.BOLD);
            buttonToUnselect = sortDateButton;
        }
        else{

            sortNameButton.setTextColor(getResources().getColor(R.color.blanco));
            sortDateButton.setTextColor(getResources().getColor(R.color.lima));
            sortDateButton.setTypeface(null,Typeface.BOLD);
            buttonToUnselect = sortNameButton;
        }

        // Only the other button's weight is reset here; both colors were already set in the branch
        // above.
        buttonToUnselect.setTypeface(null,Typeface.NORMAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_comprimidos);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.vid_comprimidos));


        if(isNetworkAvailable()) {

            findViewById(R.id.linear_admob).setVisibility(View.VISIBLE);

            //   Obtener anuncios pasado 0.5 segundos
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 500);
        }

        recyclerView = (RecyclerView)findViewById(R.id.rv_vid_comprimidos);
        prefs = getSharedPreferences("config",MODE_PRIVATE);
        sortNameButton = (Button) findViewById(R.id.bt_sort_name);
        sortDateButton = (Button) findViewById(R.id.bt_sort_date);


        // Defaults to 0, name A-Z, when no order has been saved.
        int sort = prefs.getInt("sort",0);

        // Only the button of the active order gets an arrow label; the other keeps its layout text
        // until it is pressed.
        switch(sort){

            case 0:
                sortNameButton.setText("\u2193 A-Z");
                break;

            case 1:
                sortNameButton.setText("\u2191 A-Z");
                break;

            case 2:
                sortDateButton.setText("\u2193 "+getString(R.string.fecha));
                break;

            case 3:
                sortDateButton.setText("\u2191 "+getString(R.string.fecha));
                break;
        }

        highlightSort((sort<2)? "name":"fecha");


        sortNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int order;

                //   Cambiar orden de ordenación basado en el orden que haya hasta ese momento
                if(prefs.getInt("sort",0)!=0){

                    //    A-Z
                    order=0;
                    saveInt("sort",order);
                    sortNameButton.setText("\u2193 A-Z");
                }
                else{

                    //   Z-A
                    order=1;
                    saveInt("sort",order);
                    sortNameButton.setText("\u2191 A-Z");
                }

                //   Marcar botón como ordenado por nombre y ejecutar tarea asíncrona para listar vídeos con el criterio establecido
                highlightSort("name");
                // Each press starts a new task, because an AsyncTask instance can be executed only
                // once.
                new VideoListTask(order).execute(new String[]{videoDirectory});

            }
        });

        sortDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int order;

                //   Cambiar orden de ordenación basado en el orden que haya hasta ese momento
                if(prefs.getInt("sort",0)!=2){

                    //    más recientes primero
                    order=2;
                    saveInt("sort",order);
                    sortDateButton.setText("\u2193 "+getString(R.string.fecha));
                }
                else{

                    //   más antiguos primero
                    order=3;
                    saveInt("sort",order);
                    sortDateButton.setText("\u2191 "+getString(R.string.fecha));
                }

                //   Marcar botón como ordenado por fecha y ejecutar tarea asíncrona para listar vídeos con el criterio establecido
                highlightSort("size");
                new VideoListTask(order).execute(new String[]{videoDirectory});

            }
        });


        // The first load uses the saved order and runs after recyclerView, prefs and both buttons
        // have been assigned, since the task's callbacks use them.
        new VideoListTask(sort).execute(new String[]{videoDirectory});

        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_general, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        switch (item.getItemId()){
            case R.id.id_ajustes:

                i = new Intent(this, Settings.class);
                startActivity(i);
                return true;

            case R.id.id_about:

                i = new Intent(getApplicationContext(), About.class);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
