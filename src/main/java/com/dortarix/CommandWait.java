package com.dortarix;

import java.util.TimerTask;

public class CommandWait extends TimerTask {
    private static final String TIMER_TAG = MainActivity.class.getSimpleName();
    private int commandToDo;

    CommandWait(int thisCommand) { this.commandToDo = thisCommand;}

    public void run() {
        switch (this.commandToDo) {
            case 1 :
                MainActivity.mainActivityReferance.doSendNow("STAB", 1);
                break;
            case 2 :
                MainActivity.mainActivityReferance.doSendNow("THICK", 2);
                break;

        }
        // Clearing the code means a later run of this same task sends nothing, since 0 matches no
        // case.
        this.commandToDo = 0;
    }
}
