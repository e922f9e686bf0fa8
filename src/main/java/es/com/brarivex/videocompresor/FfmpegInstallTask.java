package es.com.brarivex.videocompresor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FfmpegInstallTask extends AsyncTask{

    Context context;

    public FfmpegInstallTask(Context context){
        this.context = context;
    }


    /**
     * Overwrites files/ffmpeg with the asset in 4096-byte chunks, then marks it executable. On an
     * IOException the partial copy is deleted, so the next start copies it again. The result is
     * always null.
     */
    protected Void copyFfmpegFromAssets(Void... params){

        try {

            InputStream is = context.getAssets().open("ffmpeg");
            FileOutputStream os = new FileOutputStream(new File(context.getFilesDir(), "ffmpeg"));

            byte[] buffer = new byte[4096];
            int read;

            while(-1 != (read = is.read(buffer)))
                os.write(buffer,0, read);

            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {}
            }

            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            File ffmpegFile = new File(context.getFilesDir() + "/ffmpeg");

            //  Dar permiso de ejecución a ffmpeg
            if (ffmpegFile.exists())
                ffmpegFile.setExecutable(true);

            return null;

        }catch(IOException e){
            new File(context.getFilesDir(), "ffmpeg").delete();
        }

        return null;

    }

    @Override
    protected Object doInBackground(Object[] args){
        // execute must be given a Void[], as installFfmpegIfNeeded does, or this cast fails.
        return copyFfmpegFromAssets((Void[])args);
    }
}
