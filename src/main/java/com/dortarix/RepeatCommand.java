/*
 * A TimerTask that clears MainActivity.rotating45 on the timer's thread. While repeats are active
 * and the last command still expects the same state, it resends "STAB" or "THICK"; other states
 * send nothing.
 */
package com.dortarix;

import android.util.Log;

import java.util.TimerTask;

public class RepeatCommand extends TimerTask {
    private static final String TIMER_TAG = MainActivity.class.getSimpleName();
    private int commandToDo = 0;

    RepeatCommand(int receiveAction) {
        commandToDo = receiveAction;
    }

    @Override
    public void run() {
        Log.d(TIMER_TAG, "Rotate45 timer task: " + commandToDo + " rec=" + GetResponse.lastCommand.receivingThis);

        MainActivity.rotating45 = false;

        if( MainActivity.mainActivityReferance.doingRepeats()) {

            if (commandToDo == GetResponse.lastCommand.receivingThis) {

                switch (commandToDo) {

                    case GetResponse.REP_STABILITY_STATE:
                        MainActivity.mainActivityReferance.doSendNow("STAB", GetResponse.REP_STABILITY_STATE);

                        break;
                    case GetResponse.REPETITIVE_READS_STATE:
                        MainActivity.mainActivityReferance.doSendNow("THICK", GetResponse.REPETITIVE_READS_STATE);

                        break;
                    default:
                        break;
                }
            }
            // Cleared so that running again sends nothing; this happens only while repeats are
            // active.
            commandToDo = 0;
        }
    }
}
