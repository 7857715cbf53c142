/*
 * A timer task that, when run, sends one of two fixed commands through the main activity's send
 * method. The command is chosen by the response code given at construction, and the stored code is
 * then reset to zero.
 */
package com.dortarix;

import java.util.TimerTask;

public class CommandWait extends TimerTask {
    private static final String TIMER_TAG = MainActivity.class.getSimpleName();
    private int commandToDo;

    CommandWait(int thisCommand) { this.commandToDo = thisCommand;}

    public void run() {
        // Codes that match neither case send nothing. The zero stored afterwards is what a later
        // run would switch on.
        switch (this.commandToDo) {
            case GetResponse.REP_STABILITY_STATE :
                MainActivity.mainActivityReferance.doSendNow("STAB", GetResponse.REP_STABILITY_STATE);
                break;
            case GetResponse.REPETITIVE_READS_STATE :
                MainActivity.mainActivityReferance.doSendNow("THICK", GetResponse.REPETITIVE_READS_STATE);
                break;

        }
        this.commandToDo = 0;
    }
}
