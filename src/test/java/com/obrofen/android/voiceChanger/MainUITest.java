/*
 * Robolectric tests that drive MainUI through its buttons and dialogs and check what lands in the
 * app folder on external storage, which buttons are enabled and what the running display shows.
 * Each test calls launch first, and some write recording files before it so the app finds them at
 * start. The click and press helpers run the main looper's pending work after each tap, while idle
 * advances its clock so timers tick without real waiting. The field helper reads private fields by
 * reflection to reach the MediaRecorder shadow and the SoundPool shadow.
 */
package com.obrofen.android.voiceChanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {

    /**
     * The folder the tests inspect: titled recordings sit directly in it, and the unsaved take
     * sits in its temp subfolder.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.obrofen.android.voiceChanger");
    /**
     * Recording writes here, and stop moves the take out under the title the user gives.
     */
    private final File temp = new File(folder, "temp/temp.ogg");
    /**
     * Set by launch; every helper that finds views or fields reads it, so launch must run first.
     */
    private MainUI main;

    @Test
    public void startShowsIdleMainScreen() {
        launch();
        assertEquals("00:00:00", text(R.id.running_display));
        assertNotEquals(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.running_display)).getTypeface());
        assertEnabled(true, R.id.record_button, R.id.recordings_button);
        assertEnabled(false, R.id.play_button, R.id.stop_button);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rec_title).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(folder, "temp").isDirectory());
    }

    @Test
    public void recordReplacesTempTakeAndCounts() throws Exception {
        launch();
        // A stale take is written first, so the next assertion shows that record deletes it before
        // recording.
        write(temp);
        click(R.id.record_button);
        assertFalse(temp.exists());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(temp.getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEnabled(true, R.id.stop_button);
        assertEnabled(false, R.id.play_button, R.id.record_button, R.id.recordings_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rec_title).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // The display runs one second ahead of the clock advanced: two seconds idled reads
        // 00:00:03.
        idle(2);
        assertEquals("00:00:03", text(R.id.running_display));
    }

    @Test
    public void stopSavesTakeUnderTitleWithLength() throws Exception {
        launch();
        recordAndStop();
        assertEquals("Input Title", shadowOf(latestDialog()).getTitle());
        answerTitle("memo");
        // The saved name holds the length between "_##" and "_": recordAndStop idles two seconds,
        // so the display reads 3.
        assertTrue(new File(folder, "memo_##3_.ogg").exists());
        assertFalse(temp.exists());
        assertEquals("Title: memo", text(R.id.title));
        assertEnabled(true, R.id.play_button, R.id.record_button, R.id.recordings_button);
        assertEquals("00:00:00", text(R.id.running_display));
    }

    @Test
    public void titleDialogRefusesSavedAndEmptyTitles() throws Exception {
        // The saved file has a different length, so this shows the app compares titles, not whole
        // file names.
        write(new File(folder, "memo_##5_.ogg"));
        launch();
        recordAndStop();
        AlertDialog first = latestDialog();
        answerTitle("memo");
        assertEquals("File name exists.  Please enter new name.", ShadowToast.getTextOfLatestToast());
        // A refused title opens a new dialog rather than keeping the first one.
        assertNotSame(first, latestDialog());
        assertEquals("Input Title", shadowOf(latestDialog()).getTitle());
        // An empty title saves nothing: the take stays in temp, the folder is unchanged and Play
        // stays off.
        answerTitle("");
        assertTrue(temp.exists());
        assertEquals(new HashSet<>(Arrays.asList("memo_##5_.ogg", "temp")), new HashSet<>(Arrays.asList(folder.list())));
        assertEnabled(false, R.id.play_button);
    }

    @Test
    public void recordingsListsTitlesAndPicksOne() throws Exception {
        launch();
        click(R.id.recordings_button);
        assertEquals("No Items", shadowOf(latestDialog()).getMessage());
        write(new File(folder, "memo_##3_.ogg"));
        write(new File(folder, "song.ogg"));
        List<String> titles = showRecordings();
        assertEquals("Select Previous Recording", shadowOf(latestDialog()).getTitle());
        // Titles are listed without the length suffix or extension, and sets are compared because
        // the list order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("memo", "song")), new HashSet<>(titles));
        shadowOf(latestDialog()).clickOnItem(titles.indexOf("song"));
        assertEquals("Title: song", text(R.id.title));
        assertEnabled(true, R.id.play_button);
    }

    @Test
    public void removeDeletesTickedRecordings() throws Exception {
        write(new File(folder, "memo_##3_.ogg"));
        write(new File(folder, "song.ogg"));
        launch();
        List<String> titles = showRecordings();
        // The neutral button of the list opens the removal dialog; in that dialog the neutral
        // button deletes what is ticked.
        press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog remove = latestDialog();
        assertEquals("Remove Recordings", shadowOf(remove).getTitle());
        shadowOf(remove.getListView()).performItemClick(titles.indexOf("memo"));
        press(remove, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(new File(folder, "memo_##3_.ogg").exists());
        assertTrue(new File(folder, "song.ogg").exists());
        // Reopening the list reads the folder again, so only the remaining file shows.
        assertEquals(Arrays.asList("song"), showRecordings());
    }

    @Test
    public void playRunsAtCheckedRateForScaledLength() throws Exception {
        File memo = new File(folder, "memo_##10_.ogg");
        write(memo);
        // rate button, SoundPool rate, display at the end of the count (10 s scaled, plus one tick)
        Object[][] rates = {{R.id.normalRate, 1.0f, "00:00:11"}, {R.id.roboticRate, 0.8f, "00:00:15"},
                {R.id.chipmunkRate, 1.5f, "00:00:09"}};
        // Each pass launches a fresh activity so the rate choice and timer start from the idle
        // screen.
        for (Object[] rate : rates) {
            launch();
            click((Integer) rate[0]);
            ShadowSoundPool pool = play("memo");
            // The first playback logged for the path carries the rate SoundPool was given.
            assertEquals((Float) rate[1], pool.getPathPlaybacks(memo.getPath()).get(0).rate, 0.001f);
            assertEnabled(false, R.id.play_button, R.id.record_button, R.id.recordings_button);
            assertEnabled(true, R.id.stop_button);
            // Twenty seconds outlasts the longest expected count of 15, so the count has ended and
            // the buttons are restored.
            idle(20);
            assertEquals(rate[2], text(R.id.running_display));
            assertEnabled(true, R.id.play_button, R.id.record_button, R.id.recordings_button);
            assertEnabled(false, R.id.stop_button);
        }
    }

    @Test
    public void playOfVanishedFileShowsError() throws Exception {
        File song = new File(folder, "song.ogg");
        write(song);
        launch();
        pick("song");
        // Deleting between the pick and Play makes the load fail; the toast names the full path.
        song.delete();
        click(R.id.play_button);
        assertEquals("Error loading file: " + song.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopEndsPlaybackAndResetsDisplay() throws Exception {
        write(new File(folder, "memo_##10_.ogg"));
        launch();
        play("memo");
        idle(3);
        click(R.id.stop_button);
        assertEquals("00:00:00", text(R.id.running_display));
        // Idling well past the length after stop shows that no timer keeps counting.
        idle(20);
        assertEquals("00:00:00", text(R.id.running_display));
        assertEnabled(true, R.id.play_button, R.id.record_button, R.id.recordings_button);
    }

    private void launch() {
        // setup runs the activity through create, start and resume, as a normal launch would.
        main = Robolectric.buildActivity(MainUI.class).setup().get();
    }

    private void recordAndStop() throws Exception {
        click(R.id.record_button);
        // Two seconds gives a length of 3 in the saved name.
        idle(2);
        // Robolectric's MediaRecorder writes nothing: the take is put where it was told to record.
        write(new File(recorder().getOutputPath()));
        click(R.id.stop_button);
    }

    private ShadowMediaRecorder recorder() throws Exception {
        // Two hops: MainUI's recorder field, then that object's own MediaRecorder.
        return shadowOf((MediaRecorder) field(field(main, "recorder"), "recorder"));
    }

    private void answerTitle(String title) {
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the dialog's click handler posted, such as saving, toasts or new
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> showRecordings() {
        click(R.id.recordings_button);
        List<String> titles = new ArrayList<>();
        // The dialog's items are the recording titles as shown to the user.
        for (CharSequence item : shadowOf(latestDialog()).getItems()) {
            titles.add(item.toString());
        }
        return titles;
    }

    private void pick(String title) {
        List<String> titles = showRecordings();
        shadowOf(latestDialog()).clickOnItem(titles.indexOf(title));
    }

    /** Picks the title, presses Play, lets SoundPool report the load and waits for the sound. */
    private ShadowSoundPool play(String title) throws Exception {
        pick(title);
        click(R.id.play_button);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog stays up until the sound is reported loaded.
        assertEquals("Loading. Please wait...", shadowOf((AlertDialog) loading).getMessage());
        Object voiceChanger = field(main, "vc");
        ShadowSoundPool pool = shadowOf((SoundPool) field(voiceChanger, "soundPool"));
        String path = ((VoiceChanger) voiceChanger).getFilePath();
        // Reporting a successful load fires the pool's load listener, which leads to playback.
        pool.notifyPathLoaded(path, true);
        // Polls up to 100 times with 50 ms sleeps, about five seconds, idling the looper each
        // time, so playback that starts only after later work runs is still seen.
        for (int i = 0; i < 100 && !pool.wasPathPlayed(path); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pool.wasPathPlayed(path));
        assertFalse(loading.isShowing());
        return pool;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(int seconds) {
        // idleFor moves the looper clock forward and runs every delayed task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void assertEnabled(boolean enabled, int... ids) {
        for (int id : ids) {
            // The resource name in the message tells which view had the wrong state.
            assertEquals(main.getResources().getResourceEntryName(id), enabled, main.findViewById(id).isEnabled());
        }
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the runtime class itself, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void write(File file) throws Exception {
        // Parent folders are made so files can be written before launch creates the folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The tests depend only on a file's name and its existence; the content is just the
            // four Ogg page marker bytes.
            out.write(new byte[] {'O', 'g', 'g', 'S'});
        }
    }
}
