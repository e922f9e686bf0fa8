package es.com.brarivex.videocompresor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class CompressVideo extends AppCompatActivity {
    private ImageView thumbView;
    private ImageButton arrowButton;
    private TextView outputView;
    private TextView minTimeView;
    private TextView maxTimeView;
    private TextView filePathView;
    private TextView origenView;
    private String videoPath;
    private boolean audioOn = true;
    private int compressionMode;
    /**
     * Default audio rate in bits/s. VideoInfoTask also uses this exact value as a not-confirmed
     * marker and turns it into 0 if the ffmpeg probe cannot replace it.
     */
    private int audioBitRate = 127888;
    /**
     * Both arrays follow the spinner position p: the entry shows compressionPercents[p] and the
     * estimate keeps outputPercents[p] percent. Index 0 means no compression, and both arrays must
     * keep the same length.
     */
    int[] compressionPercents = {100, 10, 20, 30, 40, 50, 60, 70, 80, 90};
    private int[] outputPercents = {100, 90, 80, 70, 60, 50, 40, 30, 20, 10};
    private Integer durationSeconds = 0;
    private String durationText;
    private String resolutionText;
    private boolean videoError = false;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;


    /**
     * Example: 3725 gives "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
     */
    private String formatTime(Integer seconds) { // formatea un numero de segundos
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }


    private void loadThumbnail(int second, String videoPath) { // carga la miniatura de una fracción del vídeo
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // recoger los metadatos del video
            mmr.setDataSource(videoPath); // seleccionar video
            // The long multiply keeps positions past 2147 s from overflowing an int of
            // microseconds. Failures leave the previous thumbnail in place.
            Bitmap frame = mmr.getFrameAtTime(second * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); // obtener imagen en la posición indicada (microsegundos)
            thumbView.setImageBitmap(frame); // cargar imagen en imageview
            mmr.release();
        } catch (Exception e) {}
    }


    private void saveConfigInt(String clave, int valor) { // guarda valor entero en configuracion con la clave indicada
        SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(clave, valor);
        editor.commit();
    }


    /**
     * Whole-second range 0..durationSeconds. trimStart and trimEnd start at the full range so the
     * first move is detected against them. Each call adds another bar to seekbar_video.
     */
    private void setupTrimBar(Integer durationSeconds) { // cargar y configurar barra de recorte
        findViewById(R.id.lin_trim).setVisibility(View.VISIBLE);
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(this);
        seekBar.setRangeValues(0, durationSeconds); // valor minimo y maximo
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(durationSeconds);
        seekBar.setTextAboveThumbsColorResource(R.color.negro);  // cambia color de los números de ambos extremos
        FrameLayout layout = (FrameLayout) findViewById(R.id.seekbar_video); // engancha seekbar
        layout.addView(seekBar);
        minTimeView = (TextView) findViewById(R.id.tv_min);
        maxTimeView = (TextView) findViewById(R.id.tv_max);
        maxTimeView.setText(formatTime(durationSeconds)); // asigna el valor al texto de la derecha (el izquierdo ya es 0)
        trimStart = 0;
        trimEnd = durationSeconds;

        // listener para valores barra
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                onRangeChanged(bar, (Integer) minValue, (Integer) maxValue);
            }
            // The start thumb is checked first. The thumbnail shows the frame at whichever end
            // moved, and nothing is loaded when neither changed.
            public void onRangeChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                int segundo = -1;
                if (trimStart != minValue){   // cambió el extremo inicial
                    segundo = minValue;
                    trimStart = minValue;
                } else if (trimEnd != maxValue){  // cambió el extremo final
                    segundo = maxValue;
                    trimEnd = maxValue;
                }
                if (segundo != -1) loadThumbnail(segundo, videoPath);
                minTimeView.setText(formatTime(minValue));
                maxTimeView.setText(formatTime(maxValue));
                updateOutputEstimate();
            }
        });
    }


    public void showTrimHelp(){ // ventana de ayuda para mover la barra de recorte
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deslize_recortar);  // mensaje
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
           }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(getString(R.string.recortar_vid));  // titulo
        alert.show();
    }


    private void requestStoragePermission(final boolean needAttention) {
        // Si aqui entra es que no estan aceptados, solicitar permiso
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }


    /**
     * nAds is 3 when unset, so the first press tries an ad. After an ad it is reset to 0, presses
     * at 0, 1 and 2 compress without one, and the fourth tries again.
     */
    private void startCompressionWithAd() { // muestra un anuncio intersticial antes de la compresión cuando toca
        int nAds = prefs.getInt("nAds", 3); // total de pulsaciones de Comprimir desde el último anuncio mostrado
        if (nAds == 3) {  // si es el momento de mostrar un anuncio por haber llegado al límite
            // With no ad loaded the counter stays at 3 and compression starts at once, so the next
            // press tries again.
            if (interstitialAd.a()) { // si hay un anuncio cargado
                interstitialAd.b(); // mostrarlo, al cerrarlo el listener reiniciará el contador
                // Compression is not started on this path; the listener set in setupAds calls
                // launchCompression.
                return;
            }
        } else // si todavía no hay que mostrar anuncios
        {
            nAds = nAds + 1; // incrementar contador y seguir sin enseñar
            saveConfigInt("nAds", nAds);
        }
        launchCompression(); // comenzar compresión

    }


    /**
     * bitRateAudio is sent in Kbit/s, so 128000 goes as 128, matching getVideoBitRate.
     */
    private void launchCompression(){ // comienza la actividad de compresión
        Intent i = new Intent(getApplicationContext(), StartCompresion.class);
        i.putExtra("videoPath", videoPath);
        i.putExtra("compresion", compressionMode);
        i.putExtra("audioOn", audioOn);
        i.putExtra("bitRateVideo", getVideoBitRate());
        i.putExtra("bitRateAudio", audioBitRate / 1000);
        // si ha recortado el vídeo ...
        if (minTimeView != null && ! (minTimeView.getText().toString().equals("00:00:00") && maxTimeView.getText().toString().equals(formatTime(durationSeconds)))){ // si han movido el recortador del principio o del final
            i.putExtra("hayRecorte", true);  // hay recorte
            i.putExtra("iniRecorte", minTimeView.getText().toString());  // segundo inicial
            i.putExtra("finRecorte", maxTimeView.getText().toString());  // segundo final
            // Whole seconds: a 20..60 trim sends 40.
            i.putExtra("secsRecorte", trimEnd - trimStart);  // total de segundos del recorte
        }
        startActivity(i);
    }


    private void showVideoInfoDialog(){ // ventana con la información del vídeo
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String tex = "Video bitRate = " + getVideoBitRate() + " Kbits/s\n";
        tex = tex + "Audio bitRate = " + audioBitRate / 1000 + " Kbits/s" ;
        builder.setMessage(tex);  // mensaje
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("Datos del Video");  // titulo
        alert.show();
    }


    private void setupAds(){ // configurar el anuncio intersticial
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.id_intersticial)); // inicia objeto con el id del anuncio intersticial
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
        // A failure to request an ad is swallowed, so setup continues and the listener is still
        // attached.
        try {
            interstitialAd.loadAd(adRequest);  // cargar anuncio
        } catch (Exception e) {
        }
        // listener del anuncio intersticial
        interstitialAd.setAdListener(new AdListener() {
            // This override resets nAds to 0, restarting the three-press cycle, and starts the
            // compression that startCompressionWithAd skipped.
            @Override
            public void c() {
                super.c();
                saveConfigInt("nAds", 0); // reiniciar contador de anuncios
                launchCompression(); // comenzar compresión
            }
            @Override
            public void e() {
                super.e();
          }
        });
    }


    // muestra dialogo de error con icono de aviso
    public void showErrorDialog(String msg, String titulo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);   // mensaje
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(titulo);  // titulo
        alert.setIcon(R.drawable.ico_warning);  // icono
        alert.show();
    }


    public void showPreview(){
        // muestra la previsualización y carga el botón de reproducir
        final LinearLayout preview = (LinearLayout) findViewById(R.id.lin_preview);
        preview.setVisibility(View.VISIBLE);
        ImageButton imageButton = (ImageButton) findViewById(R.id.ib_play);
        imageButton.setOnClickListener(new View.OnClickListener() { // reproducir video para previsualizarlo
            @Override
            public void onClick(View v) {
                try {
                    Intent playVideo = new Intent(Intent.ACTION_VIEW); // Intento de reprodución usando un activity de otra app
                    playVideo.setDataAndType(FileProvider.getUriForFile(CompressVideo.this, "es.com.brarivex.videocompresor.provider",
                            new File(videoPath)), "video/*"); // intentar abrir el vídeo, se detecta y ofrece las app que pueden hacerlo
                    playVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(playVideo); // abrir el activity
                } catch (ActivityNotFoundException | IllegalArgumentException e) { // si no hay nada que abra esa extensión de video, o está fuera del almacenamiento externo
                    Toast.makeText(getApplicationContext(), R.string.err_repr_vid, Toast.LENGTH_LONG).show(); // error
                }
            }
        });

        // The compress section becomes visible only here, after VideoInfoTask has filled
        // durationSeconds and audioBitRate.
        findViewById(R.id.lin_comprimir).setVisibility(View.VISIBLE);
    }


    /**
     * Example: a 50,000,000-byte, 100 s video trimmed to 20..60 s, with audio 128000 and mode 5,
     * gives share 20,000,000, audio 640,000, video 19,360,000, 50% of that 9,680,000, and a total
     * of 10,320,000, or 9,680,000 with audio off.
     */
    public void updateOutputEstimate(){
        // estima el tamaño de salida según recorte, modo de compresión y audio
        String minuts = "";
        int durationTrim  = trimEnd - trimStart;
        // Before a duration is known durationTrim is 0, so the text has no time part and the audio
        // share is 0.
        if (durationTrim > 0)  minuts = formatTime(durationTrim) + " | ";
        // calcular audio
        long audio_bytes = (long) audioBitRate * durationTrim / 8;
        // calcular Video
        long originalBytes = (new File(videoPath)).length(); // se recoge el tamaño original del video
        // Scales the file size to the trimmed share. With durationSeconds 0 the full size is kept.
        if (durationTrim < durationSeconds && durationSeconds != 0) originalBytes = originalBytes * durationTrim / durationSeconds;
        long videoBytes = originalBytes;
        // In mode 0 the audio is neither taken out nor added back, so the whole share stays, minus
        // audio only when audio is off.
        if (compressionMode != 0) videoBytes = (originalBytes - audio_bytes); // quitar el tamaño que corresponde al audio
        // Index 3 ("30 %") keeps 70% of the video bytes.
        long newVideoByte = (long) (videoBytes * outputPercents[compressionMode] / 100f); // se aplica el % de salida segun el modo compresión
        long newBytesEst = newVideoByte + audio_bytes;
        if (compressionMode == 0) newBytesEst = newVideoByte;  // si no se comprime (sólo recortar)
        if (! audioOn) newBytesEst = newBytesEst - audio_bytes;  // si se quita el audio
        outputView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        String texto = getString(R.string.salida) + " " + minuts + "~ " + Formatter.formatShortFileSize(this, newBytesEst) + resolutionText; // poner tamaño estimado
        outputView.setText(texto);
        outputView.setBackgroundColor(getResources().getColor(R.color.amarillo));
    }


    /**
     * Example: 50,000,000 bytes over 100 s with audio 128000 gives 400,000,000 bits minus
     * 12,800,000 audio bits, divided by 100 s is 3,872,000, or 3872 Kbit/s. The result is rounded
     * down.
     */
    public int getVideoBitRate(){ // devuelve el bitRate de vídeo calculado mediante el tamaño menos el audio en Kbps
        // durationSeconds is 0 until VideoInfoTask has finished, and stays 0 when no duration was
        // found.
        if (durationSeconds != 0) {
            return  (int) ((((new File(videoPath)).length() * 8) - ((long) audioBitRate * durationSeconds / 8 * 8)) / durationSeconds) / 1000;
        } else {  // si no se puede sacar la duracion (no cargado) dejarlo a 0
            return 0;
        }
    }


    private int trimStart = 0;
    private int trimEnd = 0;


    /**
     * Reads duration, resolution, first frame and audio bit rate off the UI thread. The results
     * fill the screen in onPostExecute.
     */
    private class VideoInfoTask extends AsyncTask<String, Integer, Integer> { // En segundo plano leer duración del vídeo
        String videoPath;
        int videoWidth = 0;
        int videoHeight = 0;

        public VideoInfoTask(String path){
            this.videoPath = path;
        }

        /**
         * Runs on a background thread and writes audioBitRate and videoError of the activity. The
         * whole seconds returned reach onPostExecute on the UI thread.
         */
        protected Integer doInBackground(String... videoPath) {
            int duracion = 0;
            try {
                // Any failure here leaves duracion at 0 and sets videoError.
                final MediaPlayer mp = MediaPlayer.create(CompressVideo.this, Uri.parse(videoPath[0]));
                duracion = mp.getDuration();
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                mp.release();
                // Milliseconds become whole seconds, rounded down: 125999 ms gives 125.
                duracion = (int) Math.floor(duracion / 1000.);
            } catch (Exception ex) {
                videoError = true;
            }
            try {
                final MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // recoger los metadatos del video
                mmr.setDataSource(videoPath[0]); // seleccionar video
                final Bitmap frame = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); // obtener imagen
                mmr.release();
                // The ImageView may only be touched on the UI thread, so the frame is posted
                // there.
                runOnUiThread(new Runnable() {  // hilo de la UI para actualizar el imagevew de miniatura
                    @Override
                    public void run() {
                        if (frame != null) thumbView.setImageBitmap(frame); // cargar imagen en imageview
                    }
                });
            } catch (Exception e) {
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // si versión es posterior a JB 4.1 (16) recoger datos del vídeo
                MediaExtractor extractor = new MediaExtractor();
                try {
                    boolean errorEx = false;
                    try {
                        extractor.setDataSource(videoPath[0]);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorEx = true;
                    }
                    int audioTrack = -1;  // primera pista de audio
                    for (int t = 0; t < extractor.getTrackCount(); t++)
                        if (audioTrack == -1 && extractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME).startsWith("audio/")) audioTrack = t;
                    if(audioTrack != -1) {  // con pista de audio se toma su bitrate
                        MediaFormat format = extractor.getTrackFormat(audioTrack);
                        // getInteger throws when the format lacks the key, and the outer catch
                        // then leaves audioBitRate at its previous value.
                        audioBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE); // extraer bitrate audio
                        // A 127888 set here still triggers the ffmpeg probe below. Only a stream
                        // at or under 40000 Hz keeps the 80000 estimate without probing.
                        if (audioBitRate == 0 || audioBitRate < 20000) {  // bitrate no válido, estimarlo según la frecuencia de muestreo
                            audioBitRate = 127888;
                            if (format.getInteger(MediaFormat.KEY_SAMPLE_RATE) > 40000) {
                                audioBitRate = 127888;
                            } else {
                                audioBitRate = 80000;
                            }
                        }
                    } else if (!errorEx){
                        audioBitRate = 0; // si no se pudo obtener audio pero no ha habido error es que no tiene audio
                    }
                } catch (Exception e) {
                    Log.d("yyy", "Exception MediaExtractor: " + e.getMessage());
                } finally {
                    extractor.release();
                }
            }
            // Probe with ffmpeg when the duration is still 0, the audio rate is 0 to 19999, or
            // audioBitRate still holds 127888, which this method treats as not yet confirmed. A
            // negative rate does not trigger the probe.
            if(duracion == 0 || (audioBitRate < 20000 && audioBitRate >= 0) || audioBitRate == 127888) { // sin duración o bitrate de audio dudoso, forzar ffmpeg
                // Given only -i, ffmpeg prints the stream description on stderr, so the error
                // stream is read below.
                String[] complexCommand = {getFilesDir() + "/ffmpeg", "-i", videoPath[0]}; // leer datos con ffmpeg
                try {
                    Process process = Runtime.getRuntime().exec(complexCommand);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    int lineNum = 1;
                    boolean encontrado = false;
                    while ((line = bufferedReader.readLine()) != null){
                        Log.d("yyy", "line " + lineNum + ": " + line);
                        if (lineNum > 12) { // los metadatos se buscan a partir de la línea 13
                            if (!encontrado) {
                                if (line.contains("Duration:")) {
                                    // Characters 12 to 20 hold HH:MM:SS: "  Duration:
                                    // 00:01:05.32," gives "00:01:05", which is 65 s. Fractions are
                                    // dropped, and only the first Duration line counts.
                                    String tiempo = line.substring(12, 20);
                                    String tiemposDuracion[] = tiempo.split(":");
                                    duracion = Integer.parseInt(tiemposDuracion[0]) * 3600 + Integer.parseInt(tiemposDuracion[1]) * 60 + Integer.parseInt(tiemposDuracion[2]);
                                    encontrado = true;
                                }
                            }
                            if (line.contains("Audio:")) {  // linea de audio
                                String fields[] = line.split(",");
                                for (int a = 0; a < fields.length; a++) {
                                    if (fields[a].contains("kb/s")) { // bitRate de audio
                                        // Only the digits of the field are kept, so " 128 kb/s"
                                        // gives "128" and then 128000 bits/s. Each later Audio
                                        // line with kb/s overwrites the value.
                                        String audioBitRateFFmpeg = fields[a].replaceAll("\\D+", "");
                                        try { // es en Kbits/s
                                            audioBitRate = Integer.parseInt(audioBitRateFFmpeg) * 1000; // pasar a bits/s
                                        } catch(Exception e){
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        lineNum++;
                    }
                    bufferedReader.close();
                    process.destroy();
                } catch (Exception e2){}
                // A 127888 that neither the extractor nor ffmpeg replaced is taken as no audio
                // track.
                if (audioBitRate == 127888) audioBitRate = 0; // sin audio
            }
            return duracion;
        }

        protected void onPostExecute(Integer duration) {  // poner cosas cuando ha finalizado la tarea en segundo plano
            super.onPostExecute(duration);
            findViewById(R.id.pb_preview).setVisibility(View.GONE);

            resolutionText = "";
            if (videoWidth!= 0){  // si se capturo la resolucion
                resolutionText = " | " + videoWidth + "x" + videoHeight;
            }

            durationText = ""; // asignar variable con los segundos
            // durationSeconds is set before setupTrimBar and showPreview so the estimate and bit
            // rate use the real duration.
            durationSeconds = duration;
            if (duration != 0){ // si se capturo la duración
                durationText = formatTime(duration) + " | "; // duración del video formateada
            }
            origenView.setText(getString(R.string.origen) + " " + durationText + Formatter.formatShortFileSize(CompressVideo.this, (new File(videoPath)).length()) + resolutionText);  // duración, tamaño y resolución del original
            // Without a duration no trim bar is built and minTimeView stays null, and
            // launchCompression relies on that to send no trim.
            if (duration != 0){
                setupTrimBar(duration); // barra para recortar
            }
            findViewById(R.id.tv_origen).setOnClickListener(new View.OnClickListener() {  // click en origen muestra ventana de datos
                public void onClick(View view) {
                    showVideoInfoDialog();
                }
            });
            showPreview(); // enseñar previsualizar y comprimir
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.compress));
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Setting up ads early gives the interstitial the most time to load before Compress is
        // pressed.
        setupAds();
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        filePathView = (TextView) findViewById(R.id.tv_file_path);
        origenView = (TextView) findViewById(R.id.tv_origen);
        filePathView.setText(videoPath);
        outputView = (TextView) findViewById(R.id.tv_output);
        final LinearLayout previewLayout = (LinearLayout) findViewById(R.id.lin_preview);
        arrowButton = (ImageButton) findViewById(R.id.ib_flecha);
        arrowButton.setOnTouchListener(new View.OnTouchListener() { // ocultar previsualizacion
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getAction() == MotionEvent.ACTION_UP) {
                    if (previewLayout.getVisibility() == View.VISIBLE) {
                        previewLayout.setVisibility(View.GONE);
                        arrowButton.setImageResource(R.drawable.flecha_abajo);
                    } else {
                        previewLayout.setVisibility(View.VISIBLE);
                        arrowButton.setImageResource(R.drawable.flecha_arriba);
                    }
                }
                // Returning false lets the touch continue to the button's normal handling. The
                // toggle acts only on ACTION_UP.
                return false;
            }
        });

        Button boton_ayuda = (Button) findViewById(R.id.bt_recortador);
        boton_ayuda.setOnClickListener(new View.OnClickListener() {   // onclick del botón ayuda
            @Override
            public void onClick(View v) {
                showTrimHelp();
            }
        });

        Button botonComprimir = (Button) findViewById(R.id.bt_start);
        botonComprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the storage permission is granted at install, so no runtime check
                // is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(CompressVideo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { // si no se ha concedido permiso para acceder a la memoria
                        requestStoragePermission(true);
                    } else {   // si el permiso está activado
                        startCompressionWithAd();
                    }
                } else {
                    startCompressionWithAd();
                }
            }
        });

        // configuración de compresión
        SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
        // The saved position must stay in 0..9 because it indexes both the spinner and
        // outputPercents.
        compressionMode = pref.getInt("modoCompres", 5);  // tomar modo de compresión guardado, por defecto 5
        Spinner spinner = (Spinner) findViewById(R.id.spin_compres); // spinner de los niveles de compresión
        List<String> spinnerArray =  new ArrayList<String>();
        for (int a=0;a<compressionPercents.length;a++) {
            if (a != 0) {
                spinnerArray.add(compressionPercents[a] + " %");
            } else {
                spinnerArray.add("No Compres.");
            }
        }
        ArrayAdapter dataAdapter = new ArrayAdapter(CompressVideo.this, R.layout.spinner_item_custom, spinnerArray);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(compressionMode);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                saveConfigInt("modoCompres", pos);  // guardar configuracion en modo compresion
                compressionMode = pos;
                updateOutputEstimate();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox audioCheckBox = (CheckBox) findViewById(R.id.cb_no_audio); // checkbox para mantener o no el audio
        // The box means no audio: checked drops the audio.
        audioOn = !audioCheckBox.isChecked();
        audioCheckBox.setOnCheckedChangeListener(
            new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                audioOn = !isChecked;
                updateOutputEstimate();
                }
            });

        // Started last so the views its onPostExecute uses are already bound.
        new VideoInfoTask(videoPath).execute(videoPath); // cargar video y meta datos para rellenar los datos
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_general, menu);
         return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // botón de versión y ajustes
        Intent intent;
        switch (item.getItemId()) {
            case R.id.id_ajustes:
                intent = new Intent(this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.id_about:
                intent = new Intent(getApplicationContext(), About.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override // resultado de la solicitud de permiso
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {  // permiso de escritura en disco
                // An empty grantResults, as when the request is interrupted, shows the error
                // dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  { // si se ha concedido comenzar
                    startCompressionWithAd();
                } else {
                    showErrorDialog(getString(R.string.activar_permiso), getString(R.string.permisos_necesarios));
                }
                return;
            }
        }
    }
 }
