package es.com.brarivex.videocompresor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// actividad que recibe vídeos de otras apps y los abre en CompressVideo
public class IntentExtCapture extends AppCompatActivity {
    private void openCompressVideo(String path) { // abre el activity CompressVideo con el path que se le pasa como parámetro
        Intent i = new Intent(this, CompressVideo.class);
        i.putExtra("videoPath", path);
        startActivity(i);
        // Finishing keeps this activity out of the back stack after the handoff.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_ext_capture);
     }

    /**
     * The launching intent is read on each resume. Any action other than VIEW or SEND closes the
     * activity without opening anything.
     */
    @Override
    protected void onResume() {  // Reanudar
        super.onResume();
        Object path = null;
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())){  // abierto con intent ACTION_VIEW
            path = (Object) getIntent().getData();
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {  // Desde el compartir de otra app
            path = getIntent().getExtras().get("android.intent.extra.STREAM");  // seleccionar path
        } else {  // otro método de abrir la app
            finish();
            return;
        }
        // Only the path part of the URI is passed, without scheme or authority.
        openCompressVideo(((Uri) path).getPath()); // abrir vídeo para compresión pasando el path del vídeo en forma de string
    }
 }
