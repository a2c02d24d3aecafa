package com.obrofen.android.voiceChanger;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric launches MainUI as the system would, and this prints
 * what the main screen shows. The README's start command runs it; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity main = Robolectric.buildActivity(MainUI.class).setup().get();
        System.out.println("Voice Changer main screen");
        System.out.println("  title:      \"" + ((TextView) main.findViewById(R.id.title)).getText() + "\"");
        System.out.println("  display:    " + ((TextView) main.findViewById(R.id.running_display)).getText());
        for (int id : new int[] {R.id.roboticRate, R.id.normalRate, R.id.chipmunkRate,
                R.id.play_button, R.id.record_button, R.id.stop_button, R.id.recordings_button,
                R.id.rec_title, R.id.progressBar}) {
            View view = main.findViewById(id);
            String state = view instanceof RadioButton ? (((RadioButton) view).isChecked() ? "checked" : "unchecked")
                    : !view.isShown() ? "hidden" : view.isEnabled() ? "enabled" : "disabled";
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ": " + state);
        }
    }
}
