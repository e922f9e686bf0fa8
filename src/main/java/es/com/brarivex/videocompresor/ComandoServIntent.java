/*
 * Runs one video job per intent on the IntentService worker thread. It builds an ffmpeg command
 * line from the intent's extras, starts the binary in the app files directory, and reads its
 * stderr to drive a progress notification and PROGRESO broadcasts. The public static volatile
 * fields let code outside the service read the job state and request a cancel through cancelled,
 * which stops the read loop and destroys the process. When the process ends, the outcome goes to
 * the notification, lastResult and a FIN or CANCEL broadcast, and the command log is saved to the
 * "config" preferences.
 */
package es.com.brarivex.videocompresor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComandoServIntent extends IntentService {

    /**
     * Reset to false at the start of every job, so a cancel set before a job begins has no effect
     * on it.
     */
    public static volatile boolean cancelled = false;
    public static volatile boolean running = false;
    public static volatile String currentVideoPath = "";
    /**
     * Empty while a job runs; then "ERROR", the formatted output size, or the cancel message.
     */
    public static volatile String lastResult = "";
    /**
     * Created on demand before each command runs.
     */
    public String outputDir = Environment.getExternalStorageDirectory() + "/VideoCompresor";
    /**
     * Output video bitrate as a percentage of the source bitrate, indexed by the compresion extra.
     */
    private int[] outputPercents = new int[]{100, 90, 80, 70, 60, 50, 40, 30, 20, 10};
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Every update uses this one id, so each notify replaces the same notification.
     */
    int notificationId = 0;

    public ComandoServIntent() {
        super("ComandoServIntent");
    }

    /**
     * The notification shows the percent and formatted size, and the same size string is broadcast
     * under the "mb" extra.
     */
    private void updateProgress(int progreso, long kilobytes) {
        // formatShortFileSize expects bytes.
        String size = Formatter.formatShortFileSize(ComandoServIntent.this, kilobytes * 1024);

        notificationBuilder.setProgress(100, progreso, false);
        notificationBuilder.setContentText(progreso + "%  |  " + size);
        try {
            // Notification failures are swallowed so progress reporting never aborts the encode.
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {}

        Intent intent = new Intent();
        intent.setAction("es.com.brarivex.intent.action.PROGRESO");
        intent.putExtra("progreso", progreso);
        intent.putExtra("mb", size);
        sendBroadcast(intent);
    }

    /**
     * Asks the media scanner to index the new file so gallery apps can list it.
     */
    private void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * commit writes synchronously, which is acceptable here because onHandleIntent runs off the
     * main thread.
     */
    private void savePreference(String key, String value) {
        SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        running = true;
        String videoPath = workIntent.getStringExtra("videoPath");
        boolean audioOn = workIntent.getBooleanExtra("audioOn", true);
        boolean hayRecorte = workIntent.getBooleanExtra("hayRecorte", false);
        String iniRecorte = workIntent.getStringExtra("iniRecorte");
        String finRecorte = workIntent.getStringExtra("finRecorte");
        String debug = "";
        String lastLine = "";
        boolean failed = false;
        currentVideoPath = videoPath;
        lastResult = "";
        cancelled = false;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this)
                .setContentTitle(this.getString(R.string.codif_video))
                .setContentText(this.getString(R.string.codif))
                .setSmallIcon(R.mipmap.ic_launcher);
        // Replaces the codif text set just above before the first notify.
        notificationBuilder.setContentText(this.getString(R.string.en_proceso));

        Intent notificationIntent = new Intent(this, StartCompresion.class);
        // Tapping the notification opens StartCompresion.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        try {
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {}

        int bitRateVideo = workIntent.getIntExtra("bitRateVideo", 0);
        // The compresion extra (default 5) indexes outputPercents, so it must lie in 0..9.
        // For example, bitRateVideo 2000 with compresion 3 gives 70% and "1400k". Index 0 gives
        // 100%, but that value is replaced below.
        String nuevoBitRate = (int) (bitRateVideo * outputPercents[workIntent.getIntExtra("compresion", 5)] / 100f) + "k";
        List<String> cmd = new ArrayList<>();
        cmd.add(getFilesDir() + "/ffmpeg");
        cmd.add("-i");
        cmd.add(videoPath);
        cmd.add("-y");
        if (workIntent.getIntExtra("compresion", 5) == 0) {
            cmd.add("-vcodec");
            cmd.add("copy");
            cmd.add("-acodec");
            nuevoBitRate = "copy";
        } else {
            cmd.add("-preset");
            cmd.add("superfast");
            cmd.add("-b:v");
        }
        cmd.add(nuevoBitRate);

        // Trim options follow -i, so they apply to the output. -ss is skipped for a start of
        // 00:00:00, but -to is always added when trimming.
        if (hayRecorte && !iniRecorte.equals("00:00:00")) {
            cmd.add("-ss");
            cmd.add(iniRecorte);
        }
        if (hayRecorte) {
            cmd.add("-to");
            cmd.add(finRecorte);
        }
        if (!audioOn)
            cmd.add("-an");

        if (!new File(outputDir).exists())
            new File(outputDir).mkdirs();

        // Keeps the leading separator so the name can be appended to outputDir, for example
        // "/sdcard/DCIM/clip.avi" becomes "/clip.avi".
        if (videoPath.contains(File.separator))
            videoPath = videoPath.substring(videoPath.lastIndexOf(File.separator), videoPath.length());
        // Re-encoded output is always mp4, so "/clip.avi" becomes "/clip.mp4". Copy mode keeps the
        // source extension.
        if (!videoPath.toLowerCase().endsWith(".mp4") && workIntent.getIntExtra("compresion", 5) != 0)
            videoPath = (videoPath.contains(".") ? videoPath.substring(0, videoPath.lastIndexOf(".")) : videoPath) + ".mp4";

        String output;
        // For example, "/clip.mp4" gives outputDir + "/clip" + the compressed suffix + ".mp4".
        // Copy mode uses the cut suffix instead.
        if (videoPath.endsWith(".mp4"))
            output = outputDir + videoPath.substring(0, videoPath.lastIndexOf(".mp4")) + (workIntent.getIntExtra("compresion", 5) != 0 ? getString(R.string.compressed) : getString(R.string.cut)) + ".mp4";
        else {
            // Only copy mode reaches this branch. With no dot, extension is "", lastIndexOf("")
            // returns the length, and the suffix lands at the end of the name.
            String extension = "";
            if (videoPath.contains("."))
                extension = videoPath.substring(videoPath.lastIndexOf("."), videoPath.length());
            output = outputDir + videoPath.substring(0, videoPath.lastIndexOf(extension)) + getString(R.string.cut) + extension;
        }
        cmd.add(output);
        String[] cmdFinal = new String[cmd.size()];
        for (int i = 0; i < cmd.size(); i++)
            cmdFinal[i] = cmd.get(i);
        try {
            Process process = Runtime.getRuntime().exec(cmdFinal);
            // ffmpeg writes its log and progress lines to stderr, which is the only stream read
            // here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringBuilder log = new StringBuilder();
            // Counts lines from 1. The fixed thresholds below skip the first lines of output.
            int lineNum = 1;
            float duracion = 0;
            boolean primero = false;
            String line;
            debug = Arrays.toString(cmdFinal) + "\n\n";
            // Setting cancelled stops reading at the next line and ffmpeg after it.
            while ((line = reader.readLine()) != null && !cancelled) {
                log.append(line + "\n");
                if (lineNum > 11)
                    debug += "line " + (lineNum - 11) + " " + line + "\n";
                lastLine = line;
                Log.d("yyy", "line " + lineNum + ": " + line);

                // Only the first Duration line is used. Characters 12 to 20 of "  Duration:
                // 00:02:05.30" are "00:02:05", which gives 125 seconds. When trimming, secsRecorte
                // is used instead.
                if (lineNum > 12 && !primero && line.contains("Duration:")) {
                    String duracionStr = line.substring(12, 20);
                    String[] durationParts = duracionStr.split(":");
                    try {  // "Duration: N/A" leaves duracion at 0
                        duracion = hayRecorte ? workIntent.getIntExtra("secsRecorte", 0) : (Integer.parseInt(durationParts[0]) * 3600 + Integer.parseInt(durationParts[1]) * 60 + Integer.parseInt(durationParts[2]));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {}
                    primero = true;
                }
                // Parsing every fourth line throttles notification and broadcast updates.
                if (lineNum > 25 && (lineNum % 4) == 0) {
                    try {
                        if (line.contains("time=")) {
                            // Splitting "frame=  100 fps= 25 q=28.0 size=    2048kB
                            // time=00:00:04.00 bitrate=..." on "=" gives fields[4] "    2048kB
                            // time", hence 2048 kB, and fields[5] "00:00:04.00 bitrate", hence 4
                            // seconds. With a 125 second duration, that is 3%.
                            String[] fields = line.split("=");
                            String timeText = fields[5].substring(0, 8);
                            String[] timeParts = timeText.split(":");
                            float tiempo = Integer.parseInt(timeParts[0]) * 3600 + Integer.parseInt(timeParts[1]) * 60 + Integer.parseInt(timeParts[2]);
                            long kilobytes = Long.parseLong(fields[4].substring(1, fields[4].indexOf("kB")).replaceAll("\\s", ""));
                            int progreso = (int) (tiempo / duracion * 100f);
                            // Capped at 99 so 100% is only reported after the process exits
                            // successfully.
                            if (progreso == 100)
                                progreso = 99;
                            updateProgress(progreso, kilobytes);
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // progress lines that cannot be parsed are skipped
                    }
                }
                lineNum++;
            }
            // A cancelled job destroys the process, so its exit code is never read.
            if (cancelled)
                process.destroy();  // detener ffmpeg y cerrar sus flujos
            else
                failed = process.waitFor() != 0;
        } catch (IOException | InterruptedException e) {
            // The exception text becomes lastLine, so it reaches the FIN broadcast and the error
            // check.
            failed = true;
            lastLine = e.toString();
        }

        if (!cancelled) { // job complete
            // Success is judged from ffmpeg's exit code and the text of the last stderr line.
            if (failed || lastLine.contains("Error") || lastLine.contains("Invalid data") || lastLine.contains("Invalid argument")) {
                notificationBuilder.setContentText(getString(R.string.err_codif));
                // Only an empty output file is removed on error; a partial non-empty file is kept.
                if (new File(output).exists() && new File(output).length() == 0)
                    new File(output).delete();
                lastResult = "ERROR";
            } else {
                long length = new File(output).length();
                // The final size is read from the file in bytes and divided by 1024 because
                // updateProgress takes kilobytes.
                updateProgress(100, length / 1024); //set progress to 100%
                lastResult = Formatter.formatShortFileSize(ComandoServIntent.this, length);
                notificationBuilder.setContentText(getString(R.string.tarea_completada));
                if (length > 0)
                    scanMediaFile(new File(output)); // refresh Gallery
            }
            // A 0/0 progress with indeterminate false removes the progress bar.
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setAutoCancel(true);
            // Sound is added only when the notificar_sonido preference is true.
            if (getSharedPreferences("config", MODE_PRIVATE).getBoolean("notificar_sonido", false))
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            try {
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (Exception e) {
            }
            Intent intent = new Intent();
            intent.putExtra("lastLine", lastLine);
            // A log over 16000 characters keeps its first 10000 and last 5000 characters around a
            // marker, which bounds what is stored in preferences.
            if (debug.length() > 16000)
                debug = debug.substring(0, 10000) + "\n...\n....\n" + debug.substring(debug.length() - 5000, debug.length());
            savePreference("saveDebug", debug);
            Log.d("saveDebug", "saveDebug = " + debug.length());
            intent.setAction("es.com.brarivex.intent.action.FIN");
            sendBroadcast(intent);

        } else {
            // Cancel removes the notification and deletes any output file, whether partial or
            // complete.
            notificationManager.cancel(notificationId);
            lastResult = getString(R.string.job_cancel);
            Intent intent = new Intent();
            intent.setAction("es.com.brarivex.intent.action.CANCEL");
            sendBroadcast(intent);
            if (new File(output).exists())
                new File(output).delete();
        }
        // Cleared only here, at the end of the job.
        running = false;
    }
}
