/*
 * Runs the recorder screen. Record writes audio to a temp file while a background thread feeds the
 * recorder's amplitude to the level bar. Stop ends the take and asks for a title, and the take is
 * then renamed into the recordings folder with its length in seconds inside the file name. The
 * recordings dialog rescans that folder and rebuilds the title list, the matching file list and
 * the title-to-length map; picking an entry makes it the selected title. Play rebuilds the stored
 * path from the title and length, loads it into a VoiceChanger at the checked rate, and starts
 * playback through a main-thread message so the timer can run to a rate-scaled end. One
 * ButtonState and one Timer, made in onCreate, are shared by every handler.
 */
package com.obrofen.android.voiceChanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainUI extends Activity {
    /**
     * Kept between plays so a loaded sample is reused when the same path is played again; Stop
     * sets it to null, which forces a fresh load next time.
     */
    private VoiceChanger vc = null;
    /**
     * Volatile because the level-bar thread polls it; setting it to null is what ends that
     * thread's loop.
     */
    private volatile VoiceRecorder recorder = null;
    private AlertDialog.Builder allrecordingsDialog;
    private boolean[] allRecordingsCheckedItems;
    private List<String> fileNames = null;
    // Files matching fileNames index by index
    private List<File> recordingFiles = null;
    private File[] currentFiles = null;
    private TextView title = null;
    private Timer timer;
    /**
     * Saved recordings sit directly in this folder, and the current take stays in its temp
     * subfolder until it is given a title.
     */
    private String basePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.obrofen.android.voiceChanger";
    private String currentTempFilePath = basePath + "/temp/temp.ogg";
    private String selectedTitle;
    private AlertDialog.Builder askTitleDialog;
    private EditText titleInputBox = null;
    /**
     * Maps each title to its length in seconds; it is rebuilt by every folder scan and extended
     * when a take is saved, and 0 marks a file whose name carries no length.
     */
    private Map<String, Integer> recordingsLengthMap = new HashMap<String, Integer>();
    private ProgressBar progressBar;
    private Thread progressThread;
    /**
     * Separates the title from the length in saved names, e.g. a 12-second take titled hello is
     * stored as hello_##12_.ogg.
     */
    private static final String DELIM = "_##";
    private Context context;
    private ProgressDialog progressDialog;
    private AdView regularAd;
    private InterstitialAd interstitialAd;
    private ButtonState buttonState;
    public static final int MSG_PLAY_SONG = 1;

    /**
     * Created during field initialisation on the main thread, so messages sent from the loading
     * thread in onPlay are handled on the UI thread, where views may be touched.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_SONG:
                    vc.play();
                    // Slower playback lasts longer, so the timer's end is scaled and given two
                    // seconds of slack. A 10-second take ends at 14 seconds robotic and at 8
                    // chipmunk. At normal rate the length is used as is, and a length of 0 leaves
                    // the timer running until Stop.
                    if (getSelectedRate() == VoiceChanger.ROBOTIC_RATE) {
                        timer.startTime((int) (2 + vc.getSeconds() * 1.2));
                    } else if (getSelectedRate() == VoiceChanger.CHIPMUNK_RATE) {
                        timer.startTime((int) (2 + vc.getSeconds() * .6));
                    } else {
                        timer.startTime(vc.getSeconds());
                    }
                    buttonState.setPlayingState();
                    removeMessages(MSG_PLAY_SONG);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.main);

        TextView runningDisplayView = findViewById(R.id.running_display);
        title = findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        runningDisplayView.setTypeface(font);
        title.setTypeface(font);
        buttonState = new ButtonState(this);
        buttonState.setIdleState();
        timer = new Timer(this, buttonState);

        File tempDirectory = new File(basePath + "/temp");
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }

        createAds();
        initiateFileNames();
    }

    /**
     * When the interstitial arrives, the banner is hidden and the interstitial is shown at once; a
     * failure and the other callbacks do nothing, so the banner stays.
     */
    public void createAds(){
    	regularAd = this.findViewById(R.id.adView);
        interstitialAd = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
        AdRequest adRequest = new AdRequest();
        interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				regularAd.setVisibility(View.GONE);
				interstitialAd.show();
			}
			@Override
			public void onPresentScreen(Ad ad) {}
			@Override
			public void onLeaveApplication(Ad ad) {}
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
			@Override
			public void onDismissScreen(Ad ad) {}
		});
        interstitialAd.loadAd(adRequest);
    }
    
    public void onShowRecordings(View v) {
        showRecordingsDialog();
    }

    /**
     * Stopping the timer first also runs setStoppingState, which re-enables Record and the list;
     * after that, a live recording takes priority over playback.
     */
    public void onStop(View v) {
        timer.stopTime();
        if (recorder != null) {
            recorder.stop();
            // The title dialog later reads timer.getSeconds(), which still holds the take's length
            // because stopTime leaves the counter as it is.
            showAskTitleDialog();
            recorder = null;
        } else if (vc != null) {
            vc.stop();
            vc = null;
            timer.resetTime();
        }
    }

    public void onRecord(View v) {
        try {
            // No end time is given, so the counter runs until Stop.
            timer.startTime();
            File tempFile = new File(currentTempFilePath);
            // Each take starts from an empty temp file, which also discards an earlier take that
            // was never given a title.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            buttonState.setRecordingState();
            recorder = new VoiceRecorder(currentTempFilePath);
            recorder.start();
            progressBar = findViewById(R.id.progressBar);
            progressThread = new Thread(new Runnable() {
                public void run() {
                    // Every 100 ms the bar shows ten times the amplitude. A stop between the check
                    // and the read throws, the catch swallows it, and the loop then ends.
                    while (recorder != null) {
                        try {
                            Thread.sleep(100);
                            int amp = (int) recorder.getAmplitude();
                            progressBar.setProgress(amp * 10);
                        } catch (Exception e) { }
                    }
                }
            });
            progressThread.start();

        } catch (Exception e) {
            Log.e("ERROR", "RECORDER ERROR", e);
            // Without a working recorder the controls return at once, and Stop has nothing to save.
            recorder = null;
            timer.stopTime();
            Toast.makeText(context, "Recording failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    

    public void onPlay(View v) {
    	// A stored length other than 0 means the length was saved in the file name, e.g. hello
    	// with 12 seconds becomes hello_##12_.ogg; otherwise the plain title.ogg is tried.
    	String path = basePath + "/" + selectedTitle + ".ogg";
    	int seconds = 0;
    	if (recordingsLengthMap.containsKey(selectedTitle)) {
            seconds = recordingsLengthMap.get(selectedTitle);
            if (seconds != 0) {
            	path = basePath + "/" + selectedTitle + DELIM + seconds + "_.ogg";
            }
    	}
    	
        try {
            File file = new File(path);
            if (file.exists()) {
                // A new VoiceChanger starts loading at once; the existing one is kept only when it
                // already holds this exact path.
                if (vc == null || !vc.getFilePath().equals(path)) {
                	vc = new VoiceChanger(getSelectedRate(), path);
                }
                if (vc != null) {
                	vc.setSeconds(seconds);
                	// The rate is set again so that a reused player follows the radio buttons as
                	// they are now.
                	vc.setRate(getSelectedRate());
                    // SoundPool loads asynchronously, so a worker thread polls the loaded flag
                    // once a second behind a blocking dialog. It then hands playback to mHandler
                    // instead of touching views itself.
                    if (!vc.isLoaded()) {
                    	progressDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
                    	progressDialog.show();
                        Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								while (!vc.isLoaded()){
									try{
										Thread.sleep(1000);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
								progressDialog.dismiss();
				            	Message msg = mHandler.obtainMessage(MSG_PLAY_SONG);
				                mHandler.sendMessage(msg);
							}
                        });
                        t.start();
                    }else{
	                	Message msg = mHandler.obtainMessage(MSG_PLAY_SONG);
	                	mHandler.sendMessage(msg);
                    }
                    // Runs at once, before playback starts, so the controls stay locked while the
                    // file loads; the handler sets the same mode again when playback begins.
                    buttonState.setPlayingState();
                }
            } else {
                Toast.makeText(context, "Error loading file: " + path, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh dialog and input box. A taken or unsavable title makes it call
     * itself again, so the user is asked until a save succeeds or the dialog is left.
     */
    private void showAskTitleDialog() {
        askTitleDialog = new AlertDialog.Builder(this);
        askTitleDialog.setTitle("Input Title");

        titleInputBox = new EditText(this);
        askTitleDialog.setView(titleInputBox);

        askTitleDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    String newTitle = titleInputBox.getText().toString();
                    // An empty title closes the dialog without saving, and the take stays in the
                    // temp file until the next Record deletes it.
                    if (newTitle == null || newTitle.length() == 0) {
                    	return;
                    }
                    
                    File tempFile = new File(currentTempFilePath);
                    File newFile = new File(basePath + "/" + newTitle + DELIM + timer.getSeconds() + "_.ogg");
                    // Duplicate titles are found through recordingsLengthMap, which holds the
                    // titles from the last folder scan plus those of takes saved since.
                    if(!recordingsLengthMap.containsKey(newTitle)){
	                    boolean success = tempFile.renameTo(newFile);
	                    if (success) {
	                        tempFile.delete();
	                        setSelectedSong(newTitle);
	                        // The file name above and this entry both read the counter before
	                        // resetTime zeroes it; resetting earlier would store 0 as the length.
	                        recordingsLengthMap.put(newTitle, timer.getSeconds());
	                        timer.resetTime();
	                    } else {
	                        // The take stays in the temp file, so another title can be tried.
	                        Toast.makeText(context, "Could not save as " + newTitle + ".  Please enter new name.", Toast.LENGTH_LONG).show();
	                        showAskTitleDialog();
	                    }
                    }else{
                    	Toast.makeText(context, "File name exists.  Please enter new name.", Toast.LENGTH_LONG).show();
                    	showAskTitleDialog();
                    }
                } catch (Exception e) {
                	Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        askTitleDialog.show();
    }

    /**
     * Each name with the delimiter gives a title and a length. Any other name except temp loses
     * its last four characters, e.g. song.ogg gives song, and gets length 0.
     */
    private void initiateFileNames() {
        File voiceChangerDirectory = new File(basePath);
        currentFiles = voiceChangerDirectory.listFiles();
        recordingsLengthMap.clear();
        if (currentFiles != null && currentFiles.length > 0) {
            fileNames = new ArrayList<String>();
            recordingFiles = new ArrayList<File>();
            for (File file : currentFiles) {
                String fileName = file.getName();
                if (fileName.equals("temp")) {
                    continue;
                }
                if (fileName.contains(DELIM)) {
                    String[] nameParts = fileName.split(DELIM);
                    if (nameParts.length > 1) {
                        fileNames.add(nameParts[0]);
                        recordingFiles.add(file);
                        
                        try {
	                        // Cuts the trailing _.ogg: hello_##12_.ogg splits into hello and
	                        // 12_.ogg, which leaves 12. If parsing fails, the file stays listed
	                        // but has no length entry.
	                        int seconds = Integer.parseInt(nameParts[1].substring(0, nameParts[1].length() - 5));
	                        recordingsLengthMap.put(nameParts[0], seconds);
                        } catch(Exception e) {
                            e.printStackTrace();                        
                        }
                    }
                } else {
                    String title = fileName.substring(0, fileName.length() - 4);
                    fileNames.add(title);
                    recordingFiles.add(file);
                    recordingsLengthMap.put(title, 0);
                }
            }

        }

    }

    /**
     * Rescans the folder first; tapping an item only makes it the selected title to play.
     */
    private void showRecordingsDialog() {
        initiateFileNames();

        allrecordingsDialog = new AlertDialog.Builder(this);
        allrecordingsDialog.setTitle("Select Previous Recording");

        if (fileNames == null || fileNames.size() == 0) {
            allrecordingsDialog.setMessage("No Items");
        } else {
            CharSequence[] currentAllRecordingsFileNames = fileNames.toArray(new CharSequence[fileNames.size()]);
            allRecordingsCheckedItems = new boolean[currentAllRecordingsFileNames.length];

            allrecordingsDialog.setItems(currentAllRecordingsFileNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    try {
                        setSelectedSong(fileNames.get(which));
                    } catch (Exception e) {
                        Log.e("ERROR", e.getMessage());
                    }
                }
            });
            allrecordingsDialog.setNeutralButton("Remove Recordings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showRemoveDialog();
                }
            });
        }
        allrecordingsDialog.show();
    }

    private void showRemoveDialog() {
        allrecordingsDialog = new AlertDialog.Builder(this);
        allrecordingsDialog.setTitle("Remove Recordings");

        if (fileNames == null || fileNames.size() == 0) {
            allrecordingsDialog.setMessage("No Items");
        } else {
            CharSequence[] currentAllRecordingsFileNames = fileNames.toArray(new CharSequence[fileNames.size()]);
            allRecordingsCheckedItems = new boolean[currentAllRecordingsFileNames.length];

            // The dialog writes each tick into allRecordingsCheckedItems, which the Remove button
            // reads by index; ticking or unticking an item also makes it the selected title.
            allrecordingsDialog.setMultiChoiceItems(currentAllRecordingsFileNames, allRecordingsCheckedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            try {
                                setSelectedSong(fileNames.get(which));
                            } catch (Exception e) {
                                Log.e("ERROR", e.getMessage());
                            }
                        }
                    });
            allrecordingsDialog.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Indexes line up because fileNames, recordingFiles and the checked array all
                    // come from the same scan; the folder is scanned again once the deletions are
                    // done.
                    for (int i = 0; i < fileNames.size(); i++) {
                        if (allRecordingsCheckedItems[i]) {
                            File file = recordingFiles.get(i);
                            file.delete();
                        }
                    }
                    initiateFileNames();
                }
            });
        }
        allrecordingsDialog.show();
    }

    /**
     * Robotic wins if both buttons are checked, and normal is the default. The value returned is
     * always one of the VoiceChanger constants, so the handler's == comparisons match exactly.
     */
    private float getSelectedRate() {
        RadioButton robotButton = findViewById(R.id.roboticRate);
        RadioButton chipmunkButton = findViewById(R.id.chipmunkRate);

        float rate = VoiceChanger.NORMAL_RATE;
        if (robotButton.isChecked()) {
            rate = VoiceChanger.ROBOTIC_RATE;
        } else if (chipmunkButton.isChecked()) {
            rate = VoiceChanger.CHIPMUNK_RATE;
        }
        return rate;
    }

    /**
     * Enables Play without checking that a file for this title exists; onPlay reports a missing
     * file with a toast.
     */
    public void setSelectedSong(String titleString) {
        this.selectedTitle = titleString;
        title.setText("Title: " + titleString);
        buttonState.setPlayReadyState();
    }
}
