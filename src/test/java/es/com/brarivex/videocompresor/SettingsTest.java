/*
 * Checks that the Settings sound box starts unchecked, saves notificar_sonido on a click and comes
 * back checked.
 */
package es.com.brarivex.videocompresor;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    CheckBox soundBox() {
        return (CheckBox) Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.cb_notificar_sonido);
    }

    @Test
    public void theSoundBoxIsSavedAndShownAgain() {
        CheckBox box = soundBox();
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("notificar_sonido", false));
        // This is a freshly built screen, so its check comes from what was saved.
        assertTrue(soundBox().isChecked());
    }
}
