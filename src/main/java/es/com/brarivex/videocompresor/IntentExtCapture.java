package es.com.brarivex.videocompresor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
            path = getIntent().getData();
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {  // Desde el compartir de otra app
            path = getIntent().getExtras().get("android.intent.extra.STREAM");  // seleccionar path
        } else {  // otro método de abrir la app
            finish();
            return;
        }
        // A file URI gives its path; a content URI gives the file that MediaStore holds for it.
        Uri uri = (Uri) path;
        String videoPath = uri.getPath();
        Cursor cursor = "content".equals(uri.getScheme()) ? getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null) : null;
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (column != -1 && cursor.moveToFirst())
                videoPath = cursor.getString(column);
            cursor.close();
        }
        openCompressVideo(videoPath); // abrir vídeo para compresión pasando el path del vídeo en forma de string
    }
 }
