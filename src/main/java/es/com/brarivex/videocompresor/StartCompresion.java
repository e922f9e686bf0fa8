/*
 * Ties the progress screen to the compression service through broadcasts and static fields rather
 * than a binding. onCreate registers a receiver for the PROGRESO, FIN and CANCEL actions, and
 * onDestroy unregisters it, so only a live screen touches its views. Job state lives in
 * ComandoServIntent's static fields running, currentVideoPath, lastResult and cancelled. That is
 * how a screen opened without extras finds a job it did not start. Cancelling only sets a flag
 * that the service reads.
 */
package es.com.brarivex.videocompresor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the compression that ComandoServIntent runs. CompressVideo opens it with the job's
 * extras, and it starts the service with them; the service's notification opens it with none,
 * and it then shows the running job or the last result.
 */
public class StartCompresion extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView progressView;
    private TextView resultView;
    private Button logButton;
    private Button cancelButton;

    /**
     * Any action other than PROGRESO is treated as an end, so an action later added to the filter
     * would also land in showResult.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("es.com.brarivex.intent.action.PROGRESO".equals(intent.getAction())) {
                // A broadcast without progreso moves the bar back to 0.
                int progreso = intent.getIntExtra("progreso", 0);
                progressBar.setProgress(progreso);
                // With progreso 42 and mb "3.1 MB" the line reads "42%  |  3.1 MB".
                progressView.setText(progreso + "%  |  " + intent.getStringExtra("mb"));  // mb is already formatted
            } else {  // FIN or CANCEL: the service has set lastResult before sending them
                showResult(intent.getStringExtra("lastLine"));
            }
        }
    };

    /**
     * lastResult holds the output's size, "ERROR" (the log is saved under "saveDebug") or the
     * job_cancel text.
     */
    private void showResult(String lastLine) {
        String result = ComandoServIntent.lastResult;
        // The outcomes are told apart by exact string match, so the service must store the same
        // "ERROR" literal and the same job_cancel text that this screen resolves.
        if (result.equals("ERROR")) {
            // ffmpeg's last line goes under the error message when the broadcast carries it; when
            // the screen is reopened from the notification it is null and only the message shows.
            resultView.setText(getString(R.string.err_codif) + (lastLine != null ? "\n" + lastLine : ""));
            logButton.setVisibility(View.VISIBLE);
        } else if (result.equals(getString(R.string.job_cancel))) {
            resultView.setText(result);
        } else {
            // Any other value is the output size, so the bar is set to 100 even if the last
            // progress broadcast stopped lower.
            progressBar.setProgress(100);
            resultView.setText(getString(R.string.tarea_completada) + ": " + result);
        }
        // Hidden in all three outcomes, since there is nothing left to cancel.
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_compresion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.compress));

        progressBar = (ProgressBar) findViewById(R.id.pb_progreso);
        progressView = (TextView) findViewById(R.id.tv_progreso);
        resultView = (TextView) findViewById(R.id.tv_resultado);
        TextView videoView = (TextView) findViewById(R.id.tv_video);

        logButton = (Button) findViewById(R.id.bt_log);
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StartCompresion.this, DebugActivity.class);
                // The log is read from the config preferences at click time, so it is the one
                // saved by the latest failed job; an empty string is passed when none was saved.
                i.putExtra("txt_debug", getSharedPreferences("config", MODE_PRIVATE).getString("saveDebug", ""));
                startActivity(i);
            }
        });

        cancelButton = (Button) findViewById(R.id.bt_cancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service stops ffmpeg at its next line and deletes the output.
                ComandoServIntent.cancelled = true;
            }
        });

        // Registered before the service is started below, so the job's first broadcasts already
        // find a receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("es.com.brarivex.intent.action.PROGRESO");
        filter.addAction("es.com.brarivex.intent.action.FIN");
        filter.addAction("es.com.brarivex.intent.action.CANCEL");
        registerReceiver(receiver, filter);

        Intent intent = getIntent();
        // A running job wins over new extras: a second open with videoPath while a job runs shows
        // the running job's path and starts nothing.
        if (intent.hasExtra("videoPath") && !ComandoServIntent.running) {
            Intent service = new Intent(this, ComandoServIntent.class);
            // Every extra of the opening intent is forwarded, e.g. videoPath, bitRateVideo and the
            // trim fields hayRecorte, iniRecorte, finRecorte and secsRecorte.
            service.putExtras(intent);
            startService(service);
            videoView.setText(intent.getStringExtra("videoPath"));
        } else if (ComandoServIntent.running) {
            videoView.setText(ComandoServIntent.currentVideoPath);
        } else {
            // With no extras and nothing running, the screen shows lastResult from the job that
            // ended before.
            showResult(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would outlive the activity
        // and update the views of a destroyed screen.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
