/*
 * Turns raw reply bytes from the gauge into text lines and routes each line according to the
 * command that is waiting for it. showThisResponse(byte[]) runs a per-instance state machine that
 * skips leading CR/LF, splits lines on CR or LF, swallows the paired terminator, treats an NG line
 * as an error and consumes a closing OK line, passing the other lines to receivedText.
 * receivedText switches on the static lastCommand.receivingThis. Most states hand the value to a
 * MainActivity setter or menu selection and then fall back to SHOW_RESP_STATE, while the two
 * repetitive states alternate thickness and stability reads through a one-shot Timer. The response
 * TextView, the last dispatched line and lastCommand are static and shared by every instance,
 * whereas the parser state and the shown thickness and stability strings belong to each instance.
 */
package com.dortarix;

import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.Timer;

// Response handling class.
// Process both repetative and buffered responses.
// Responses types are decided by a interrupt sequence.
// This class is also responsible for timing delays between commands if
// they are required.
// Finally update text in response box.
public class GetResponse {
    /**
     * Static, so a new instance finds the previous response box and carries its text over.
     */
    private static TextView textView;
    private final String RESPONSE_TAG = GetResponse.class.getSimpleName();
    /**
     * Parser states for showThisResponse. They are separate from the public receivingThis codes
     * below, which choose how a finished line is handled.
     */
    private final int START_STATE = 0;
    private final int GET_RESP = 1;
    private final int CR_STATE = 2;
    private final int LF_STATE = 3;
    private final int LOOK_FOR_OK = 4;
    private final int TAKE_OK = 5;
    /**
     * Held per instance, so a newly built GetResponse starts parsing at START_STATE and does not
     * continue an earlier instance's partial line.
     */
    private int displayState = START_STATE;
    /**
     * Last complete line handed to receivedText. It is static, so all instances share it, and
     * START_STATE clears it when a new reply begins.
     */
    private static String showTextView = null;
    /**
     * Characters of the line being assembled; it is reset to empty after each line is dispatched.
     */
    private String buildTextView = null;
    /**
     * Holds only the most recently created Timer; newTimedAction replaces it, so
     * cancelInterCommandtimers can reach only that one.
     */
    private Timer betweenCmdtimer = null;

    /**
     * Delays in milliseconds for Timer.schedule; WAIT_BETWEEN_CMDS spaces the alternating
     * thickness and stability queries below.
     */
    public static final int WAIT_BETWEEN_CMDS = 250;
    public static final int WAIT_FOR_ROTATE = 2250;
    public static final int WAIT_TO_STOP_REPETITIVE = 500;

    /**
     * Values for lastCommand.receivingThis, each choosing a branch of receivedText.
     * SHOW_RESP_STATE has no case of its own and reaches the default branch, which just displays
     * the line.
     */
    public static final int SHOW_RESP_STATE = 0;
    public static final int REP_STABILITY_STATE = 1;
    public static final int REPETITIVE_READS_STATE = 2;
    public static final int THE_HEX_RESP_STATE = 3;
    public static final int GET_GAUGE_MODEL = 4;
    public static final int THE_ALARM_STATE = 5;
    public static final int THE_ALARM_HIGH_STATE = 6;
    public static final int THE_GAIN_VALUE_STATE = 7;
    public static final int THE_GAIN_MENU_STATE = 8;
    public static final int THE_ALARM_LOW_STATE = 9;
    public static final int THE_VELOCITY_STATE = 10;
    public static final int THE_BACKLIGHT_STATE = 11;
    public static final int THE_BRIGHTNESS_STATE = 12;
    public static final int THE_BEEPER_STATE = 13;
    public static final int THE_SCAN_MODE_STATE = 14;
    public static final int THE_DIFF_STATE = 15;
    public static final int THE_NOMINAL_STATE = 16;
    public static final int THE_MATERIAL_STATE = 17;
    public static final int THE_UNITS_STATE = 18;
    public static final int THE_VX_STATE = 19;
    public static final int THE_MULTI_MODE_STATE = 20;
    public static final int PZX7_CONTACT_MODE_STATE = 21;
    public static final int PZX7_DELAY_MODE_STATE = 22;
    public static final int PZX7_PLAS_MODE_STATE = 23;
    public static final int AGC_TARGET_MENU_STATE = 24;
    public static final int THE_VX_REF_STATE = 25;
    public static final int THE_PROBE_ZERO_STATE = 26;
    public static final int THE_USB_STATE = 27;
    public static final int THE_DEFAULT_STATE = 28;
    public static final int THE_REMOTE_STATE = 29;
    public static final int THE_PROBE_TYPE_STATE = 30;
    public static final int GET_PROBE_TYPE_STATE = 31;
    public static final int THE_GET_LOGS_STATE = 32;
    public static final int THE_DATALOGS_DATA = 33;
    public static final int THE_BAUD_RATE_STATE = 34;

    // communicate with repetitive read data thread.
    static class RepetitiveCommandInterupt {
        // used to switch between repetitive and one shot modes.
        int receivingThis = SHOW_RESP_STATE;
        String newCommand = null;
        /**
         * Read by the GET_GAUGE_MODEL branch. An NG reply falls back to the ZX_3 model only when
         * this is zero; other values leave that state waiting for another reply.
         */
        int retryCount = 0;
    };
    /**
     * One shared instance, created by the first constructor and kept by later ones, so the
     * expected-reply state survives when a GetResponse is replaced.
     */
    public static RepetitiveCommandInterupt lastCommand = null;

    // constructor loads text view id.
    GetResponse() {

        cancelInterCommandtimers(); // make sure timer is reset.
        // The old box's text is read before textView is reassigned, so the display carries across
        // to the view that findViewById returns now.
        CharSequence nowText = "";  // get current state of text view.
        if( textView != null) {
            nowText = textView.getText();
        }
        // create new one to handle all command processing...simpler.
        textView = MainActivity.mainActivityReferance.findViewById(R.id.responseText);
        // On the first construction textView was null, so nowText stays empty and the new box
        // starts blank.
        textView.setText(nowText);
        // Only the first instance creates lastCommand, so a receivingThis value set before this
        // constructor runs is kept.
        if( lastCommand == null ) {
            lastCommand = new RepetitiveCommandInterupt();
            lastCommand.receivingThis = SHOW_RESP_STATE;
        }
        Log.d(RESPONSE_TAG, "GetResponse created!");
    }

    /**
     * Each call starts a new Timer with its own background thread and schedules one CommandWait
     * for thisAction after delay milliseconds. The previous Timer reference is overwritten, so
     * callers cancel first, as receivedText does on entry.
     */
    private void newTimedAction(int thisAction, long delay){
        betweenCmdtimer = new Timer();
        CommandWait myTimerTask = new CommandWait(thisAction);
        betweenCmdtimer.schedule(myTimerTask, delay);
    }

    /**
     * Timer.cancel drops any task still scheduled on the latest Timer and ends its thread; when no
     * Timer exists yet the call does nothing.
     */
    public void cancelInterCommandtimers(){
        if (betweenCmdtimer != null)
            betweenCmdtimer.cancel();
    }

    // clean up and process pending receive.
    private void receivedText(String received ) {

        // Cancelling first means every reply stops a pending follow-up query. Only the two
        // repetitive branches below schedule a new one; the others in this switch leave no timer
        // running.
        cancelInterCommandtimers(); // make sure timer is reset.
        // While rotating45 is set, the reply is dropped without changing receivingThis. Because
        // the timer was already cancelled, the repetitive read chain stops here too.
        if( MainActivity.rotating45 )
            return;

        // The branch is chosen by what the last command sent expects, not by the reply text.
        switch ( lastCommand.receivingThis ) {

            // show repetitive non-error response.
            case REP_STABILITY_STATE:
                // An unparseable reply is logged and leaves stability at 0, which shows the
                // low-stability marker.
                int stability = 0; // default.
                try {
                    stability = Integer.parseInt(received);
                }
                catch (Exception e) {
                    Log.d(RESPONSE_TAG, "Stability response error! " + received);
                }
                // A reading of 95 or more gets " !" and a lower one gets " .". For example, with
                // thickString "1.234", a reply of "97" shows "1.234 !" and "80" shows "1.234 .".
                // Both paths queue the next thickness read WAIT_BETWEEN_CMDS later, so the loop
                // goes on whatever the stability.
                if (95 <= stability ) {
                    stabString  = " !";
                    // get next reading.
                    newTimedAction(REPETITIVE_READS_STATE, WAIT_BETWEEN_CMDS);
                }
                else {
                    stabString  = " .";
                    // get next reading.
                    newTimedAction(REPETITIVE_READS_STATE, WAIT_BETWEEN_CMDS);
                }
                // update output display - saves a display update.
                textView.setText(thickString + stabString);
                break;

            case REPETITIVE_READS_STATE:
                // Stores the new thickness and shows it with the marker from the previous
                // stability reply, then queues the stability query. The display therefore
                // alternates between thickness and stability reads, each one WAIT_BETWEEN_CMDS
                // after the previous reply.
                thickString = received;
                // get stability percentage
                textView.setText(thickString + stabString);
                newTimedAction(REP_STABILITY_STATE, WAIT_BETWEEN_CMDS);
                break;

            case GET_GAUGE_MODEL:
                // An NG model reply falls back to the ZX_3 fragment only when retryCount is zero.
                // Otherwise receivingThis stays GET_GAUGE_MODEL, and the next reply is handled
                // here again.
                if (received.equals("NG")) {
                    showReceivedError(received);
                    // didn't work - retry until timeout.
                    if( lastCommand.retryCount == 0 ) {
                        // On fallback, the ZX_3 command fragment is added and doGauge is given the
                        // response box, the same steps taken for an accepted model below.
                        MainActivity.mainActivityReferance.addCommandFragment(MainActivity.ZX_3);
                        MainActivity.mainActivityReferance.doGauge(textView);
                        lastCommand.receivingThis = SHOW_RESP_STATE;
                    }
                }
                else {
                    // A non-numeric model reply is logged and leaves 0, which is accepted only if
                    // 0 falls inside one of the two ranges below.
                    int thisGaugeModelNumber = 0;
                    try {
                        thisGaugeModelNumber = Integer.parseInt(received);
                    } catch (Exception ex) {
                        Log.e(RESPONSE_TAG, "Parsing gauge model exception:" + ex);
                    }
                    // Accepted models lie in TI_25_LTX to ZX_3 or in ZX_5 to PR_9DL, with both
                    // bounds inclusive. Anything else shows "No Rec!" and adds no fragment.
                    if (((MainActivity.ZX_3 >= thisGaugeModelNumber) &&
                        (MainActivity.TI_25_LTX <= thisGaugeModelNumber) ) ||
                        ((MainActivity.PR_9DL >= thisGaugeModelNumber) && (MainActivity.ZX_5 <= thisGaugeModelNumber ))) {

                        MainActivity.mainActivityReferance.addCommandFragment(thisGaugeModelNumber);
                        MainActivity.mainActivityReferance.doGauge(textView);
                        textView.setText(received);
                        MainActivity.mainActivityReferance.setReceiveText("");
                    }
                    else {
                        textView.setText("No Rec!");
                    }
                    // Reset whether or not the model was accepted, unlike the NG path above.
                    lastCommand.receivingThis = SHOW_RESP_STATE;
                }
            break;

            // display received alarm state.
            case THE_ALARM_STATE:
                // The simple branches such as alarm, gain value, velocity, backlight, units and
                // the like all follow one pattern. An NG reply is shown as an error, any other
                // reply goes to the matching MainActivity method, and receivingThis returns to
                // SHOW_RESP_STATE so later unsolicited lines are just displayed.
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.selectAlarm( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received alarm high state.
            case THE_ALARM_HIGH_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.setAlarmHigh(received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received gain state.
            case THE_GAIN_VALUE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.setGainValue(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_GAIN_MENU_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                    String[] menuChoices = MainActivity.mainActivityReferance.getResources().getStringArray(R.array.gain_array);
                    String mchoice = menuChoices[MainActivity.GAIN_MID_INDEX]; // default to normal.
                    int gainValue = 0;

                    try {
                        try {
                            // A parse failure is logged and gainValue stays 0, which is then
                            // banded like any other number.
                            gainValue = Integer.parseInt(received);
                        } catch (Exception ex) {
                            Log.e(RESPONSE_TAG, "Parsing gain:" + ex);
                        }
                        Log.d(RESPONSE_TAG, "gainValue=" + gainValue);
                        // Each strict less-than test makes a threshold the lowest value of the
                        // next band up. A value equal to GAIN_MID selects the GAIN_MID_INDEX
                        // label, one just below it selects the GAIN_LOW_INDEX label, and values at
                        // or above GAIN_UHIGH get the top label.
                        if (MainActivity.GAIN_LOW > gainValue)
                            mchoice = menuChoices[MainActivity.GAIN_ULOW_INDEX];
                        else if (MainActivity.GAIN_MID > gainValue)
                            mchoice = menuChoices[MainActivity.GAIN_LOW_INDEX];
                        else if (MainActivity.GAIN_HIGH > gainValue)
                            mchoice = menuChoices[MainActivity.GAIN_MID_INDEX];
                        else if (MainActivity.GAIN_UHIGH > gainValue)
                            mchoice = menuChoices[MainActivity.GAIN_HIGH_INDEX];
                        else
                            mchoice = menuChoices[MainActivity.GAIN_UHIGH_INDEX];

                        // update gain menu choice.
                        MainActivity.mainActivityReferance.setGainMenu(mchoice);

                    } catch (NumberFormatException e) {
                        Log.d(RESPONSE_TAG, "Gain Menu got: " + e);
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received alarm low state.
            case THE_ALARM_LOW_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.setAlarmLow(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // acoustic velocity.
            case THE_VELOCITY_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.setVelocity(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // backlight status.
            case THE_BACKLIGHT_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.selectBacklight(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received brightness state.
            case THE_BRIGHTNESS_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                    String[] menuChoices = MainActivity.mainActivityReferance.getResources().getStringArray(R.array.BrightnessArray);
                    String mchoice = menuChoices[MainActivity.BRIGHT_MID_INDEX]; // default to normal.

                    int brightness = 0;

                    try {
                        try {
                            brightness = Integer.parseInt(received);
                        } catch (Exception ex) {
                            Log.e(RESPONSE_TAG, "Parsing brightness:" + ex);
                        }
                        Log.d(RESPONSE_TAG, "brightness=" + brightness);
                        // Here the tests are less-or-equal, so a threshold belongs to the lower
                        // band. A value equal to BRIGHT_MINIMUM gives the minimum label, one equal
                        // to BRIGHT_MEDIUM gives the middle label, and anything larger gives the
                        // maximum.
                        if (MainActivity.BRIGHT_MINIMUM >= brightness)
                            mchoice = menuChoices[MainActivity.BRIGHT_MIN_INDEX];
                        else if (MainActivity.BRIGHT_MEDIUM >= brightness)
                            mchoice = menuChoices[MainActivity.BRIGHT_MID_INDEX];
                        else
                            mchoice = menuChoices[MainActivity.BRIGHT_MAX_INDEX];
                        // update brightness menu choice.
                        MainActivity.mainActivityReferance.selectBrightness(mchoice);

                    } catch (NumberFormatException e) {
                        Log.d(RESPONSE_TAG, "Gain Menu got: " + e);
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received beeper state.
            case THE_BEEPER_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectBeeper( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received scan mode state.
            case THE_SCAN_MODE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectScanMode( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received difference mode data.
            case THE_DIFF_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received );
                }
                else
                MainActivity.mainActivityReferance.selectDifference( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received nominal value.
            case THE_NOMINAL_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                    MainActivity.mainActivityReferance.setNominalValue(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received material.
            case THE_MATERIAL_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received);
                }
                else
                    MainActivity.mainActivityReferance.selectMaterial( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            // display received units.
            case THE_UNITS_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectUnits( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_VX_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectVelocityMode( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_MULTI_MODE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                    // get choices array.
                    Resources res = MainActivity.mainActivityReferance.getResources();

                    // The standard multi-mode list is used unless the connected model is one of
                    // those listed below, which get the temperature list. The chosen list also
                    // decides how IEE is mapped.
                    int multimodeArrayChoice = R.array.multiModeArray;
                    switch( MainActivity.theGaugeModel ) {
                        // models using the temperature menu.
                        case MainActivity.TI_25_LTX:
                        case MainActivity.ZX_1:
                        case MainActivity.ZX_2:
                        case MainActivity.ZX_3:
                        case MainActivity.ZX_5:
                        case MainActivity.ZX_5DL:
                        case MainActivity.UMS4:
                        case MainActivity.PR_9:
                        case MainActivity.PR_9DL:
                            multimodeArrayChoice = R.array.multiModeTempArray;
                            break;
                    }

                    // get menu array of values.
                    String [] text = res.getStringArray(multimodeArrayChoice);
                    // get array index based on incoming value.
                    String mchoice;
                    // Maps the mode code to a menu label. EE gives entry 1 and PET gives entry 2.
                    // IEE gives entry 1 in the standard list but entry 0 in the temperature list.
                    // PE and any unknown code give entry 0.
                    switch( received ) {
                        case "EE":
                            mchoice = text[1];
                            break;

                        case "PET":
                            mchoice = text[2];
                            break;

                        case "IEE":
                            // only the standard menu maps this mode to the second entry.
                            if( multimodeArrayChoice == R.array.multiModeArray )
                                mchoice = text[1];
                            else
                                mchoice = text[0];
                            break;

                        case "PE":
                        default:
                            mchoice = text[0];
                            break;
                    }

                    // menuChoices is replaced before selectMultiMode is called, so the list and
                    // the chosen label come from the same array.
                    MainActivity.menuChoices = text;
                    MainActivity.mainActivityReferance.selectMultiMode(mchoice, multimodeArrayChoice );
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case PZX7_CONTACT_MODE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                Resources res = MainActivity.mainActivityReferance.getResources();
                String [] text=null;
                int multimodeArrayChoice=0;
                // The contact, delay and plastic branches accept a reply only for PZX_7 or
                // PZX_7DL. For any other model they only log, and receivingThis is reset either
                // way.
                if( ((MainActivity.PZX_7 == MainActivity.theGaugeModel ) ||
                     (MainActivity.PZX_7DL == MainActivity.theGaugeModel )) ) {
                    // The device's mode code is replaced by a label from multiModeArray before it
                    // is passed on: EE becomes entry 1, and PE or an unknown code becomes entry 0.
                    switch (received) {
                        case "EE":
                            // get menu array of values.
                            multimodeArrayChoice = R.array.multiModeArray;
                            text = res.getStringArray(multimodeArrayChoice);
                            // got and selected value.
                            received = text[1];
                            break;

                        case "PLS":
                        case "IEE":
                            Log.e(RESPONSE_TAG, "Invalid contact measurement mode.");
                            break;

                        case "PE":
                        default:
                            // get menu array of values.
                            multimodeArrayChoice = R.array.multiModeArray;
                            text = res.getStringArray(multimodeArrayChoice);
                            // got and selected value.
                            received = text[0];
                            break;
                    }
                    // select new multimode item in menu; PLS and IEE fit no list and open no
                    // menu.
                    if (text != null) {
                        MainActivity.menuChoices = text;
                        MainActivity.mainActivityReferance.selectMultiMode( received, multimodeArrayChoice );
                    }
                }
                else {
                    Log.e(RESPONSE_TAG, "Invalid measurement mode.");
                }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
            break;

            case PZX7_DELAY_MODE_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received );
                }
                else {
                    Resources res = MainActivity.mainActivityReferance.getResources();
                    String [] text=null;
                    int multimodeArrayChoice=0;
                    if(((MainActivity.PZX_7 == MainActivity.theGaugeModel) ||
                        (MainActivity.PZX_7DL == MainActivity.theGaugeModel))) {
                        // For delay probes, EE maps to entry 0 and IEE to entry 1 of
                        // multiModeP7DlyArray. PLS, PE and unknown codes leave text null and are
                        // only logged.
                        switch (received) {
                            case "EE":
                                // get menu array of values.
                                multimodeArrayChoice = R.array.multiModeP7DlyArray;
                                text = res.getStringArray(multimodeArrayChoice);
                                // set received to selected text#0.
                                received = text[0];
                                break;

                            case "IEE":
                                // get menu array of values.
                                multimodeArrayChoice = R.array.multiModeP7DlyArray;
                                text = res.getStringArray(multimodeArrayChoice);
                                // set received to selected text#1.
                                received = text[1];
                                break;

                            case "PLS":
                            case "PE":
                            default:
                                Log.e(RESPONSE_TAG, "Invalid delay measurement mode: " + received );
                                break;
                        }

                        // select new multimode item in menu; a mode code that fits no list
                        // opens no menu.
                        if (text != null) {
                            MainActivity.menuChoices = text;
                            MainActivity.mainActivityReferance.selectMultiMode( received, multimodeArrayChoice );
                        }
                    }
                    else {
                        Log.e(RESPONSE_TAG, "Invalid measurement mode.");
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
            break;

            case PZX7_PLAS_MODE_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received );
                }
                else {
                    Resources res = MainActivity.mainActivityReferance.getResources();
                    String [] text=null;
                    int multimodeArrayChoice=0;
                    if( ((MainActivity.PZX_7 == MainActivity.theGaugeModel) ||
                            (MainActivity.PZX_7DL == MainActivity.theGaugeModel)) ) {
                        // For plastic probes, only PLS is valid; it maps to entry 0 of
                        // multiModeP7PlsArray, and every other code leaves text null.
                        switch (received) {
                            case "PLS":
                                // get menu array of values.
                                multimodeArrayChoice = R.array.multiModeP7PlsArray;
                                text = res.getStringArray(multimodeArrayChoice);
                                // set received to single item with index=0.
                                received = text[0];
                                break;

                            case "EE":
                            case "IEE":
                            case "PE":
                            default:
                                Log.e(RESPONSE_TAG, "Invalid plastic measurement mode: " + received );
                                break;
                        }

                        // select new multimode item in menu; a mode code that fits no list
                        // opens no menu.
                        if (text != null) {
                            MainActivity.menuChoices = text;
                            MainActivity.mainActivityReferance.selectMultiMode( received, multimodeArrayChoice );
                        }
                    }
                    else {
                        Log.e(RESPONSE_TAG, "Invalid measurement mode.");
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
            break;

            // AGC Target Menu value.
            case AGC_TARGET_MENU_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                    String[] menuChoices = MainActivity.mainActivityReferance.getResources().getStringArray(R.array.agcTarget_array);
                    String mchoice = menuChoices[MainActivity.AGC_MID_INDEX]; // default to normal.
                    int agcValue = 0;

                    try {
                        try {
                            agcValue = Integer.parseInt(received);
                        } catch (Exception ex) {
                            Log.e(RESPONSE_TAG, "Parsing gain:" + ex);
                        }
                        Log.d(RESPONSE_TAG, "AGC Target=" + agcValue);
                        // Strict less-than again. Values below AGC_MID_TARGET get the low label,
                        // values from AGC_MID_TARGET up to just below AGC_HIGH_TARGET get the
                        // middle label, and AGC_HIGH_TARGET or more gets the high label. An
                        // unparseable reply counts as 0.
                        if (MainActivity.AGC_MID_TARGET > agcValue)
                            mchoice = menuChoices[MainActivity.AGC_LOW_INDEX];
                        else if (MainActivity.AGC_HIGH_TARGET > agcValue)
                            mchoice = menuChoices[MainActivity.AGC_MID_INDEX];
                        else
                            mchoice = menuChoices[MainActivity.AGC_HIGH_INDEX];

                        // update AGC target menu choice.
                        MainActivity.mainActivityReferance.setAGCMenu(mchoice);

                    } catch (NumberFormatException e) {
                        Log.d(RESPONSE_TAG, "AGC Target Menu got: " + e);
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
            break;

            case THE_VX_REF_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received );
                }
                else
                MainActivity.mainActivityReferance.selectVXReference( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
            break;

            case THE_PROBE_ZERO_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectProbeZeroMethod(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_USB_STATE:
                if( received.equals("NG") ) {
                    showReceivedError( received);
                }
                else
                MainActivity.mainActivityReferance.selectUSbstate(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_REMOTE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectRemoteState(received);
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_PROBE_TYPE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else
                MainActivity.mainActivityReferance.selectProbeTypetate( received );
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case GET_PROBE_TYPE_STATE:
                // The reply is trimmed before an exact, case-sensitive match against
                // singleElementProbes; idx stays -1 when nothing matches.
                String trimmed = received.trim();
                String[] probeTypes = MainActivity.mainActivityReferance.getResources().getStringArray(R.array.singleElementProbes);
                Log.d(RESPONSE_TAG, "Got:" + trimmed);
                int i, idx = -1;
                for( i = 0; i < probeTypes.length; i++) {
                    if( probeTypes[i].equals(trimmed) ) {
                        idx = i;
                        break;
                    }
                }
                // set probe echo by index.
                if( (0 <= idx) && (6 >= idx)) {
                    Log.d(RESPONSE_TAG, "Index: " + idx );
                    MainActivity.mainActivityReferance.doSendNow("MULTI ?", PZX7_CONTACT_MODE_STATE);
                }
                else if( 7 == idx) {
                    Log.d(RESPONSE_TAG, "Index seven: " + idx );
                    MainActivity.mainActivityReferance.doSendNow("MULTI ?", PZX7_DELAY_MODE_STATE);
                }
                else if( 8 == idx) {
                    Log.d(RESPONSE_TAG, "Index eight: " + idx );
                    MainActivity.mainActivityReferance.doSendNow("MULTI ?", PZX7_PLAS_MODE_STATE);
                }
                else {
                    // This path does not reset receivingThis, so after an unmatched reply the next
                    // line is again handled as a probe type.
                    Log.e(RESPONSE_TAG, "Invalid measurement mode.");
                }
            break;

            case THE_GET_LOGS_STATE:
                // trimmed is declared in the GET_PROBE_TYPE_STATE case above and shares the
                // switch scope. It must be assigned here, and bracing or moving that case would
                // stop this one compiling.
                trimmed = received.trim();
                // Any reply other than NG is passed to getDataFiles as trimmed text; NG is shown
                // as an error.
                if( !trimmed.equals("NG") ) {
                    MainActivity.mainActivityReferance.getDataFiles(trimmed);
                }
                else {
                    showReceivedError( trimmed);
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
                Log.d(RESPONSE_TAG, "Got:" + trimmed);
            break;

            case THE_DATALOGS_DATA:
                // Each line is appended to MainActivity.logFile, followed by CR and LF.
                // receivingThis is not reset, so following lines keep being logged. The OK line,
                // which LOOK_FOR_OK forwards only in this state, flushes and closes the file.
                try {
                    char[] outPut = received.toCharArray();
                    // With no log file set, the line is dropped without any message.
                    if (MainActivity.logFile != null) {
                        if( received.equals("OK") ) {
                            MainActivity.logFile.flush();
                            MainActivity.logFile.close();
                        }
                        else {
                            // Characters are written one at a time from the char array;
                            // received.length() equals that array's length.
                            for (int ii = 0; ii < received.length(); ii++)
                                MainActivity.logFile.write(outPut[ii]);

                            // add CR LF
                            MainActivity.logFile.write(13);
                            MainActivity.logFile.write(10);
                        }
                    }
                }
                catch (FileNotFoundException fnfe) {
                    Log.d(RESPONSE_TAG, "File exception:" + fnfe);
                }
                catch (Exception e) {
                    Log.d(RESPONSE_TAG, "Exception:" + e);
                }
            break;

            case THE_BAUD_RATE_STATE:
                if (received.equals("NG")) {
                    showReceivedError(received);
                }
                else {
                    String[] menuChoices = MainActivity.mainActivityReferance.getResources().getStringArray(R.array.BaudRateArray);
                    String mchoice = menuChoices[MainActivity.BAUD_9600_INDEX]; // default to 9600

                    // get new baudRate.
                    int baudRate = 0;

                    try {
                        try {
                            baudRate = Integer.parseInt(received);
                        } catch (Exception ex) {
                            Log.e(RESPONSE_TAG, "Parsing brightness:" + ex);
                        }
                        Log.d(RESPONSE_TAG, "baudRateValue=" + baudRate);
                        // 2400 gives [1], 4800 gives [2], 9600 gives [3], 19200 gives [4] and
                        // 38400 gives [5]. Other or unparseable values keep the [3] default.
                        if (MainActivity.BAUD_2400_VALUE == baudRate)
                            mchoice = menuChoices[MainActivity.BAUD_2400_INDEX];
                        else if (MainActivity.BAUD_4800_VALUE == baudRate)
                            mchoice = menuChoices[MainActivity.BAUD_4800_INDEX];
                        else if (MainActivity.BAUD_9600_VALUE == baudRate)
                            mchoice = menuChoices[MainActivity.BAUD_9600_INDEX];
                        else if (MainActivity.BAUD_19200_VALUE == baudRate)
                            mchoice = menuChoices[MainActivity.BAUD_19200_INDEX];
                        else if (MainActivity.BAUD_38400_VALUE == baudRate)
                            mchoice = menuChoices[MainActivity.BAUD_38400_INDEX];
                        // update baudRate menu choice.
                        MainActivity.mainActivityReferance.selectBaudRate(mchoice);

                    } catch (NumberFormatException e) {
                        Log.d(RESPONSE_TAG, "Baud Rate Menu got: " + e);
                    }
                }
                lastCommand.receivingThis = SHOW_RESP_STATE;
                break;

            case THE_DEFAULT_STATE:
                // Display the normal non-repetitive text return...
            default:
                // SHOW_RESP_STATE, THE_DEFAULT_STATE and any unlisted code just show the raw line.
                // This is also where replies land once a one-shot branch has reset the state.
                textView.setText(received);
                break;
        }
    }

    /**
     * Shows the NG text itself in the response box and logs it; resetting receivingThis is left to
     * the calling branch.
     */
    private void showReceivedError(String thisReceivd ) {
        textView.setText(thisReceivd);
        Log.d(RESPONSE_TAG, "Command response error! " + thisReceivd );
    }

    /**
     * The current thickness text and stability marker, shown together by the repetitive branches;
     * the initializer below starts both empty for each instance.
     */
    String thickString;
    String stabString;
    {
        stabString = thickString = "";
    }

    // handle response string byte by byte.
    public boolean showThisResponse( byte [] data ) {
        // Stays true unless an NG line was seen anywhere in this chunk; later lines in the same
        // chunk are still processed.
        boolean retValue = true;
        char c;

        // Each byte is cast directly to char, so bytes above 127 become chars in the U+FF80 to
        // U+FFFF range rather than their Latin-1 values.
        for( int i = 0; i < data.length; i++ ) {
            c = (char)data[i];

            switch( displayState ) {
                // A new reply begins at its first byte that is not a line terminator; showTextView
                // is cleared and that byte starts the line.
                case START_STATE:
                    // skip leading line terminators.
                    if( (c == '\r') || (c == '\n') )
                        break;
                    showTextView = "";
                    buildTextView =  c+"";
                    displayState = GET_RESP;
                break;

                case GET_RESP:
                    // clean up and process rx string.
                    if (c == '\n') {
                        showTextView = buildTextView;
                        receivedText(buildTextView);

                        if( (buildTextView).compareTo("NG") == 0) {
                            displayState = TAKE_OK;
                            retValue = false;
                        }
                        else
                            displayState = CR_STATE;
                        buildTextView = "";
                    }
                    else if (c == '\r') {
                        showTextView = buildTextView;
                        receivedText(buildTextView);

                        if( (buildTextView).compareTo("NG") == 0) {
                            displayState = TAKE_OK;
                            retValue = false;
                        }
                        else
                            displayState = LF_STATE;
                        buildTextView = "";
                    }
                    else
                        buildTextView +=  c;
                break;

                // Eats one CR after an LF-ended line, and any other byte starts the next line
                // instead. Either way, LOOK_FOR_OK handles the rest of the reply.
                case CR_STATE:
                    displayState = LOOK_FOR_OK;
                    if( c != '\r')
                        buildTextView =  c+"";
                break;

                case LF_STATE:
                    displayState = LOOK_FOR_OK;
                    if( c != '\n')
                        buildTextView =  c+"";
                break;

                // The OK test runs on the text gathered before this byte, so it fires on the byte
                // after the K, and that byte is discarded. For example, "OK\r\n" matches at the
                // CR, and TAKE_OK then eats the LF.
                case LOOK_FOR_OK:
                    if( buildTextView.compareTo("OK") == 0) {
                        displayState = TAKE_OK;
                        // Only a data-log transfer forwards the OK line itself, which is what
                        // closes the log file; otherwise OK just ends the reply.
                        if( THE_DATALOGS_DATA == lastCommand.receivingThis ) {
                            showTextView = buildTextView;
                            receivedText(buildTextView);
                        }
                        buildTextView = "";
                    }
                    else if (c == '\n') {
                        // Further lines of a multi-line reply are dispatched one by one at each CR
                        // or LF. Because one-shot branches reset receivingThis, a second line of
                        // such a reply reaches the default display branch.
                        if("" != buildTextView) {
                            showTextView = buildTextView;
                            receivedText(buildTextView);
                        }
                        buildTextView = "";
                    }
                    else if (c == '\r') {
                        if("" != buildTextView) {
                            showTextView = buildTextView;
                            receivedText(buildTextView);
                        }
                        buildTextView = "";
                    }
                    else
                        buildTextView += c;
                break;

                // Eats the one byte after an OK line, or after an NG line's terminator, and
                // returns to START_STATE. Without a break, it falls into default, which only
                // breaks.
                case TAKE_OK:
                    displayState = START_STATE;
                    buildTextView = "";
                    if( (c != '\n') && (c != '\r')  )
                            buildTextView =  c+"";

                default:
                    break;
            }
        }

        return retValue;
    }

    /**
     * Text delivered as a whole string bypasses the byte parser. It forces one-shot mode, which
     * stops the repetitive read chain: receivedText cancels the timer, and the default branch
     * schedules nothing. The string is then shown as it is.
     */
    public void showThisResponse( String thisString ) {
        if( thisString != null ) { // could be 2nd notification.
            lastCommand.receivingThis = SHOW_RESP_STATE;
            showTextView = thisString;
            receivedText(thisString);
        }
    }
};
