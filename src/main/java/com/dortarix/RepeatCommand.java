package com.dortarix;

import android.util.Log;

import java.util.TimerTask;

/**
 * Timer task that clears rotating45. If repeats are on and the last command still expects this
 * response, it resends STAB (1) or THICK (2).
 */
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

                    case 1:
                        MainActivity.mainActivityReferance.doSendNow("STAB", 1);

                        break;
                    case 2:
                        MainActivity.mainActivityReferance.doSendNow("THICK", 2);

                        break;
                    default:
                        break;
                }
            }
            // Reset after one pass, so running again without a new task sends nothing.
            commandToDo = 0;
        }
    }
}
