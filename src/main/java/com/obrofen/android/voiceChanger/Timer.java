/*
 * Counts whole seconds on the thread that builds it by posting itself a message every second, and
 * writes the count as hh:mm:ss to the running display. startTime with no argument counts until
 * stopped, while startTime with an end stops itself once the count passes that end. Stopping also
 * runs the shared ButtonState's stopping mode. stopTime leaves the count in place for getSeconds;
 * only the start and reset calls clear it.
 */
package com.obrofen.android.voiceChanger;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class Timer {

    private int counter = 0;
    private int endTime = 0;
    private TextView display;
    private ButtonState buttonState;
    public static final int MSG_UPDATE_TIME = 1;
    public static final long TIME_UPDATE_DELAY = 1000;

    public Timer(Activity activity, ButtonState buttonState) {
        display = activity.findViewById(R.id.running_display);
        this.buttonState = buttonState;
    }

    /**
     * Bound to the looper of the thread that constructs the Timer, so every display update happens
     * on that thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    updateTime();
                    removeMessages(MSG_UPDATE_TIME);
                    // An end of 0 means no limit; otherwise counting goes on while the count is at
                    // most the end. With end 3 the display shows 1, 2 and 3, then 4, and then
                    // stops.
                    if (endTime == 0 || counter <= endTime) {
                    	sendMessageDelayed(obtainMessage(MSG_UPDATE_TIME), TIME_UPDATE_DELAY);
                    } else {
                    	stopTime();
                    }
                    break;
            }
        }
    };

    public void startTime() {
        counter = 0;
        endTime  = 0;
        // The first tick is handled without delay, so the display reaches 00:00:01 almost at once
        // instead of after a second.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_TIME);
        mHandler.sendMessage(msg);
    }

    public void startTime(int endtime) {
        counter = 0;
        endTime  = endtime;
        Message msg = mHandler.obtainMessage(MSG_UPDATE_TIME);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Unlike stopTime, this leaves the buttons as they are.
     */
    public void resetTime() {
        counter = 0;
        endTime = 0;
        display.setText(convertCounterToText());
        mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    public void stopTime() {
        display.setText(convertCounterToText());
        mHandler.removeMessages(MSG_UPDATE_TIME);
        buttonState.setStoppingState();
    }

    public int getSeconds() {
        return counter;
    }

    private void updateTime() {
        try {
            counter++;
            display.setText(convertCounterToText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, 75 gives 00:01:15 and 3725 gives 01:02:05; the hour field can grow past two
     * digits.
     */
    private String convertCounterToText() {
        String s;
        if (counter < 60) {
            s = "00:00:" + getStringAsTwoDigits(counter);
        } else if (counter < 60 * 60) {
            int seconds = counter % 60;
            int minutes = counter / 60;
            s = "00:" + getStringAsTwoDigits(minutes) + ":" + getStringAsTwoDigits(seconds);
        } else {
            int hour = counter / (60 * 60);
            int minutes = (counter / 60) % 60;
            int seconds = counter % 60;
            s = "" + getStringAsTwoDigits(hour) + ":" + getStringAsTwoDigits(minutes) + ":" + getStringAsTwoDigits(seconds);
        }
        return s;
    }

    private String getStringAsTwoDigits(int i) {
        return i < 10 ? "0" + i : "" + i;
    }
}
