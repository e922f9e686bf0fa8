/*
 * Shows a checkbox bound to the boolean "notificar_sonido" in the "config" preferences file, the
 * same file SelectVideo uses. onCreate sets up the toolbar with an Up arrow and then calls
 * setupSoundCheckBox. That method shows the saved value and writes every later change back.
 */
package es.com.brarivex.videocompresor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Settings extends AppCompatActivity {

    private CheckBox cbSound;

    /**
     * commit saves synchronously before it returns.
     */
    private void savePreference(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }


    public void setupSoundCheckBox() {

        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        cbSound = (CheckBox) findViewById(R.id.cb_notificar_sonido);
        // Defaults to false, so the box starts unchecked when nothing has been saved.
        boolean notificarSonido = preferences.getBoolean("notificar_sonido", false);
        if (notificarSonido)
            cbSound.setChecked(true);

        // The listener is attached after the initial setChecked, so restoring the saved value does
        // not write it back. Every toggle after that saves the new state.
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    savePreference("notificar_sonido", true);
                } else {
                    savePreference("notificar_sonido", false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.action_settings));

        // getSupportActionBar can return null, and the catch keeps that from stopping setup.
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupSoundCheckBox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen and returns to the one that opened it.
            finish();
            return true;
        }
        return super.onContextItemSelected(item);

    }
}
