/*
 * Main screen: shows a delayed ad banner when a connection exists, opens the folder picker or the
 * compressed-video list once write access to external storage is granted, and installs the ffmpeg
 * binary in the background when needed. On Marshmallow and later each button checks the permission
 * at run time. When it is missing, requestStoragePermission asks for it with a request code that
 * onRequestPermissionsResult maps back to the screen that was wanted. The "config" preferences
 * hold the stored versionCode, which decides whether FfmpegInstallTask runs again.
 */
package es.com.brarivex.videocompresor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class VideoCompressor extends AppCompatActivity {

    /**
     * Assigned in onCreate before installFfmpegIfNeeded, which reads from it.
     */
    SharedPreferences prefs;



    /**
     * Writes one integer to the same "config" file that prefs reads. commit writes synchronously,
     * so the value is stored before the method returns.
     */
    private void saveInt(String etiqueta, int valor){

        SharedPreferences.Editor configEditor = getSharedPreferences("config",MODE_PRIVATE).edit();
        configEditor.putInt(etiqueta,valor);
        configEditor.commit();
    }

    private void requestStoragePermission(boolean forSelectFolder){

        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int requestCode;

        // 5 means the folder picker was wanted and 6 the compressed-video list;
        // onRequestPermissionsResult switches on these same numbers.
        if(forSelectFolder)
            requestCode = 5;
        else
            requestCode = 6;


        ActivityCompat.requestPermissions(this,permissions,requestCode);
    }

    private void loadAd(){

        LinearLayout linear_admob = (LinearLayout)findViewById(R.id.linear_admob);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_banner));
        adView.setAdSize(AdSize.a);
        linear_admob.addView(adView);

        // Builds the request with eleven fixed strings, each passed through the builder's b
        // method.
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


        // Any exception from loading the ad is ignored, so a failed banner leaves the rest of the
        // screen working.
        try{
            adView.loadAd(adRequest);
        }catch(Exception e){
        }
    }

    /* Instalar ffmpeg si es necesario */
    private void installFfmpegIfNeeded(){

        String ffmpegLocation = getFilesDir()+"/ffmpeg";
        File ffmpegFile = new File(ffmpegLocation);

        int actualVersionCode = prefs.getInt("versionCode",0);


        // Copies again when the binary is absent or the stored version differs from 10. Example: a
        // fresh install reads the default 0 and copies; a later start with the file present and 10
        // stored skips the copy.
        if((!ffmpegFile.exists())||(actualVersionCode!=10)) {

            // The version is saved before the copy finishes. If the copy fails, FfmpegInstallTask
            // deletes the file, so the missing file still triggers a new copy at the next start.
            saveInt("versionCode", 10);
            // Passes the application context, so the background copy holds no reference to this
            // activity.
            new FfmpegInstallTask(getApplicationContext()).execute(new Void[0]);
        }
    }

    private boolean isNetworkAvailable(){

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();

        // With no active network, getActiveNetworkInfo gives null, which counts as offline.
        return ((net!=null)&&net.isConnected());
    }

    /**
     * Modal warning: setCancelable(false) means only the accept button closes it.
     */
    public void showDialog(String msg, String titulo){

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoCompressor.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);
        dialog.setIcon(R.drawable.ico_warning);
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compressor);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));


        //  Obtener configuración de la app guardada
        prefs = getSharedPreferences("config",MODE_PRIVATE);


        //  Inicializar SDK de AdMob
        MobileAds.a(this, "ca-app-pub-0000000000000000~0000000000");


        // The banner area is shown and an ad is requested only when a connection exists. The
        // request waits 500 ms on the main thread through a Handler.
        if(isNetworkAvailable()){
            findViewById(R.id.linear_admob).setVisibility(View.VISIBLE);

            //   Obtener anuncios pasado 0.5 segundos
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            },500);
        }

        //  Botón para seleccionar carpeta de vídeos
        Button file_selector = (Button)findViewById(R.id.file_selector);
        file_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                // Below Marshmallow the storage permission is granted at install time, so the
                // picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(VideoCompressor.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if(permission == PackageManager.PERMISSION_GRANTED){

                        //   Usuario ya aceptado su uso, lanzar actividad para seleccionar carpeta
                        i = new Intent(getApplicationContext(),SelectFolder.class);
                        startActivity(i);
                    }else{

                        //  A partir de la versión Marshmallow debemos pedir permiso en tiempo de ejecución para escribir en la SDcard
                        requestStoragePermission(true);
                    }
                }
                else{
                    //   Para versiones anteriores lanzar actividad para seleccionar carpeta directamente
                    i = new Intent(getApplicationContext(), SelectFolder.class);
                    startActivity(i);
                }


            }
        });

        // Botón para ir a vídeos comprimidos
        Button bt_vids_compres = (Button)findViewById(R.id.bt_vids_compres);
        bt_vids_compres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                // Same permission check as the folder button, but a denial calls
                // requestStoragePermission(false), so a later grant opens VideosComprimidos.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(VideoCompressor.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    //  Usuario ya aceptado su uso, lanzar actividad para videos comprimidos
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        i = new Intent(VideoCompressor.this, VideosComprimidos.class);
                        startActivity(i);
                    }
                    //  A partir de la versión Marshmallow debemos pedir permiso en tiempo de ejecución para escribir en la SDcard
                    else {

                        requestStoragePermission(false);
                    }
                }
                else{
                   //   Para versiones anteriores lanzar actividad de vídeos comprimidos directamente
                    i = new Intent(VideoCompressor.this, VideosComprimidos.class);
                    startActivity(i);
                }
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        TextView tv_ayuda = (TextView)findViewById(R.id.tv_ayuda);
        tv_ayuda.setTypeface(font);

        // Runs last in onCreate, after prefs has been assigned.
        installFfmpegIfNeeded();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_general, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        // Settings and About open their screens and consume the event; any other item goes to the
        // superclass.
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent i;

        // Request codes other than 5 and 6 match no case and do nothing.
        switch(requestCode) {

            case 5:
                // Exactly one result is expected because one permission was requested. An empty
                // array, as when the request is interrupted, counts as denied and shows the
                // dialog.
                if ((grantResults.length == 1)&&(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    i = new Intent(getApplicationContext(), SelectFolder.class);
                    startActivity(i);
                }
                else{

                    showDialog(getString(R.string.activar_permiso),getString(R.string.permisos_necesarios));
                }

                break;

            case 6:
                if ((grantResults.length == 1)&&(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    i = new Intent(getApplicationContext(), VideosComprimidos.class);
                    startActivity(i);
                }
                else{

                    showDialog(getString(R.string.activar_permiso),getString(R.string.permisos_necesarios));
                }

                break;
        }
    }
}
