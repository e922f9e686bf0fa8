package es.com.brarivex.videocompresor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

// actividad que muestra el log de errores y permite enviarlo
public class DebugActivity extends AppCompatActivity {
    String logText = "";

    /**
     * True if either of the first two entries from getAllNetworkInfo is connected. Later entries
     * are ignored, and an empty array gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo [] netInfo = cm.getAllNetworkInfo();
        boolean isOn = false;
        for (int i = 0; i < 2 && i < netInfo.length; i++) { // revisar las dos primeras redes
            if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) isOn = true;
        }
        return isOn;
    }

    private void sendLog(String todoTexto) {
        LogSenderTask emailSenderTask = new LogSenderTask();
        emailSenderTask.execute(new String[]{todoTexto});
    }


    public void showToast(String frase){  // muestra un toast personalizado con el texto pasado
        try {
            Toast toast = Toast.makeText(getApplicationContext(), frase, Toast.LENGTH_LONG );
            toast.setGravity(Gravity.CENTER, 0, 0); // centrar el mensaje en vertical y horizontal
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            // setBackground exists only from API 16, so older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
            } else {
                toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
            }
            // The toast text is taken as the first child of the toast layout.
            if (toastLayout.getChildCount() > 0) {
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setGravity(Gravity.CENTER);  // center text
            }
            toast.setGravity(Gravity.CENTER, 0, 0); // centrar el mensaje en vertical y horizontal
            toast.show();
        } catch (Exception e) {  // sin vista propia (toast.getView() es null): toast normal
            Toast.makeText(getApplicationContext(), frase, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Log");
        try {
            // Habilitar el botón Atrás/Inicio
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // recoger log de intent y mostrarlo en textview
        Intent intent = getIntent();
        logText = intent.getStringExtra("txt_debug");
        // suma datos modelo del dispositivo
        String datosTele = " Disp: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        // The CPU architecture and device model header is prepended before the log is shown and
        // sent.
        logText = System.getProperty("os.arch") + " - " + datosTele + "\n" + logText;

        ScrollView sv = (ScrollView) findViewById(R.id.sv_debug);
        sv.setVisibility(View.VISIBLE);  // poner como visible el scrollview
        sv.bringToFront();

        TextView textLog = (TextView) findViewById(R.id.tv_debug); // cargar el texto del Log en el textview
        textLog.setText(logText);

        // boton de enviar logs
        Button enviarDebug = (Button) findViewById(R.id.bt_enviar_log);
        enviarDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Line breaks become <br> because the report is sent as HTML. The replacement runs
                // on every click, even without a connection.
                logText = logText.replaceAll("\n", "<br>"); // cambiar saltos de linea por html

                if (isNetworkConnected(getApplicationContext())) {  // enviar el log si hay conexión
                    String txtMarket = getString(R.string.market); // añadir versión en negrita a todo el texto del debug
                    String texto = "<font color=red><b> v.1.1</b></font> --- " + txtMarket + " --- Pais: " + Locale.getDefault().getCountry() + "<br>" + logText;
                    sendLog(texto);
                    showToast(getString(R.string.txt_gracias));
                    // Disabling the button keeps the same log from being sent twice.
                    v.setEnabled(false);   // evitar hacer click más de una vez
                } else {   // si no hay conexión con internet poner mensaje en toast
                    showToast(getString(R.string.txt_no_conexion));
                }
            }
        });
        if (intent.getStringExtra("txt_debug") == null) enviarDebug.setVisibility(View.INVISIBLE); // ocultar botón si no hay debug
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:  // botón Home de la barra: cerrar la actividad
                finish();
                return true;
        }
        return super.onContextItemSelected(item);
    }
}
