/*
 * A timer task that holds a command string and a response code. When run, it passes them to the
 * main activity's send method, but only if the activity reports that no repeats are in progress;
 * otherwise the run does nothing.
 */
package com.dortarix;

import java.util.TimerTask;

public class ExitRepeat extends TimerTask {
    private static final String TIMER_TAG = MainActivity.class.getSimpleName();
    private String doThisComand;
    private int thisResponse;

    ExitRepeat(String theComand, int responseType) { this.doThisComand = theComand;this.thisResponse = responseType;}

    public void run() {
        // Send the command only when repeats are no longer running
        if (!MainActivity.mainActivityReferance.doingRepeats())  MainActivity.mainActivityReferance.doSendNow(this.doThisComand, this.thisResponse);
    }
}
