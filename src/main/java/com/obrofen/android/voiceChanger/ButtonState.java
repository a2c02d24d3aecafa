/*
 * Switches the recorder screen's controls between modes. Each mode enables or disables the Play,
 * Stop, Record and All Recordings buttons, and shows or hides the recording label and the level
 * bar. The activity builds one instance after its layout is set, and the timer is given that same
 * instance so it can call the stopping mode when its count ends or is stopped.
 */
package com.obrofen.android.voiceChanger;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ButtonState {

	private Resources resources;
	/**
	 * Null until setPausingState sets it to PAUSE; no method here ever sets it to PLAY.
	 */
	private String state;
	
	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton recordButton;
	private Button allRecordingsButton;
	private ProgressBar progressBar;
	private TextView recTitle;
	private TextView title;
	
	public static String PAUSE = "pause";
	public static String PLAY = "play";
	
	/**
	 * Needs the activity's content view already set, because each findViewById here reads the
	 * current layout once and the views are kept for later calls.
	 */
	public ButtonState(Activity activity){
		
		playButton = activity.findViewById(R.id.play_button);
		 stopButton = activity.findViewById(R.id.stop_button);
		 recordButton = activity.findViewById(R.id.record_button);
		 allRecordingsButton = activity.findViewById(R.id.recordings_button);
		 recTitle = activity.findViewById(R.id.rec_title);
		 title = activity.findViewById(R.id.title);
		 progressBar = activity.findViewById(R.id.progressBar);
		 resources = activity.getResources();
	}
	
	public String getState(){
		return state;
	}
	
	public void setStoppingState(){
		recordButton.setEnabled(true);
        allRecordingsButton.setEnabled(true);
        stopButton.setEnabled(false);
        recTitle.setVisibility(View.INVISIBLE);
        // setSelectedSong writes "Title: " plus the chosen name, which is at least seven
        // characters, so once a title has been picked this check passes and Play comes back.
        if(title!=null && title.length() > 6){
        	playButton.setEnabled(true);
        }
	}
	
	public void setPausingState(){
		playButton.setImageDrawable(resources.getDrawable(R.drawable.ic_play));
		state = PAUSE;
		recordButton.setEnabled(false);
		allRecordingsButton.setEnabled(false);
		stopButton.setEnabled(true);
		recTitle.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	
	public void setPlayingState(){
		playButton.setEnabled(false);
		recordButton.setEnabled(false);
		allRecordingsButton.setEnabled(false);
		stopButton.setEnabled(true);
		recTitle.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	public void setRecordingState(){
		playButton.setEnabled(false);
		allRecordingsButton.setEnabled(false);
        stopButton.setEnabled(true);
        recTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        recordButton.setEnabled(false);
	}
	
	/**
	 * Touches only Play, so every other control keeps whatever the last mode set.
	 */
	public void setPlayReadyState(){
		playButton.setEnabled(true);
	}
	
	public void setIdleState(){
		recordButton.setEnabled(true);
		playButton.setEnabled(false);
        stopButton.setEnabled(false);
        allRecordingsButton.setEnabled(true);
        recTitle.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
	}
}
