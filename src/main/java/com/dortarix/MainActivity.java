/*
 * Hosts the remote-control screen for a connected gauge. It starts device selection, adds the
 * terminal fragment that talks to the device, and swaps in a command-button fragment chosen by
 * model ID. Button handlers build command strings and pass them to doSendThis, which first winds
 * down any repeating read and otherwise hands the text to the terminal. The public select and set
 * methods open SelectItem, EnterNumber or GetLogFiles with a request code; onActivityResult
 * matches that code, maps the chosen text or number onto a command and sends it. State is shared
 * through static fields (theGaugeModel, menuChoices, the data-log file fields and
 * GetResponse.lastCommand), so the model must be set and the matching list loaded before a result
 * is processed.
 */
package com.dortarix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Timer;

/**
 * Registered as a back-stack listener in startTerminal, so every change to the fragment stack
 * stops repeats and updates the up arrow.
 */
public class MainActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener  {

    /**
     * Bundle keys shared with SelectItem and EnterNumber: the current selection text, the current
     * value, the header text and the string-array resource of choices.
     */
    public static final String CUR_ITEM_SELECTION = "CurrentState";
    public static final String CURRENT_VALUE = "CurrentValue";
    public static final String SELECT_ITEM_HEADER = "SelectHeader";
    /**
     * Extra keys for the three lines of text passed to SelectDevice, AboutActivity and the
     * ConfermYesNo and ConfermYes dialogs.
     */
    public final static String MESSAGE1 = "com.zx.android.commander.extra.MESSAGE1";
    public final static String MESSAGE2 = "com.zx.android.commander.extra.MESSAGE2";
    public final static String MESSAGE3 = "com.zx.android.commander.extra.MESSAGE3";
    public static final String THESE_CHOICES = "TheseChoices";

    /**
     * Positions in the gain list paired with the gain numbers sent for them: position 0 sends GAIN
     * 52, position 4 sends GAIN 40, and any position without its own case falls back to GAIN 46.
     */
    public static final int GAIN_UHIGH_INDEX = 0;
    public static final int GAIN_UHIGH = 52;
    public static final int GAIN_HIGH_INDEX = 1;
    public static final int GAIN_HIGH = 49;
    public static final int GAIN_MID_INDEX = 2;
    public static final int GAIN_MID = 46;
    public static final int GAIN_LOW_INDEX = 3;
    public static final int GAIN_LOW = 43;
    public static final int GAIN_ULOW_INDEX = 4;
    public static final int GAIN_ULOW = 40;

    /**
     * Positions in the AGC target list paired with the targets sent: position 1 sends AGCTARGET
     * 35, and position 2 or any position past it sends 49.
     */
    public static final int AGC_LOW_INDEX = 0;
    public static final int AGC_LOW_TARGET = 24;
    public static final int AGC_MID_INDEX = 1;
    public static final int AGC_MID_TARGET = 35;
    public static final int AGC_HIGH_INDEX = 2;
    public static final int AGC_HIGH_TARGET = 49;

    public static final int PULSE_ECHO_INDEX = 0;
    public static final String PULSE_ECHO = "PE";
    public static final int ECHO_ECHO_INDEX = 1;
    public static final String ECHO_ECHO = "EE";
    public static final int TEMP_PULSE_ECHO_INDEX = 2;
    public static final String TEMP_PULSE_ECHO = "PET";
    public static final int PLASTIC_ECHO_INDEX = 0;
    public static final String PLASTIC_ECHO = "PLS";
    public static final int DLY_ECHO_ECHO_INDEX = 0;
    public static final String INERFACE_ECHO = "IEE";
    public static final int INTERFACE_ECHO_INDEX = 1;
    public static final int CON_ECHO_ECHO_INDEX = 1;

    /**
     * Positions in the brightness list paired with the values sent: position 0 sends BRIGHT 306,
     * position 2 sends 511, and any other position sends 396.
     */
    public static final int BRIGHT_MIN_INDEX = 0;
    public static final int BRIGHT_MINIMUM = 306;
    public static final int BRIGHT_MID_INDEX = 1;
    public static final int BRIGHT_MEDIUM = 396;
    public static final int BRIGHT_MAX_INDEX = 2;
    public static final int BRIGHT_MAXIMUM = 511;

    /**
     * The baud-rate result sends the list position as BAUD n, not these rate values.
     */
    public static final int BAUD_OFF_INDEX = 0;
    public static final int BAUD_OFF_VALUE = 0;
    public static final int BAUD_2400_INDEX = 1;
    public static final int BAUD_2400_VALUE = 2400;
    public static final int BAUD_4800_INDEX = 2;
    public static final int BAUD_4800_VALUE = 4800;
    public static final int BAUD_9600_INDEX = 3;
    public static final int BAUD_9600_VALUE = 9600;
    public static final int BAUD_19200_INDEX = 4;
    public static final int BAUD_19200_VALUE = 19200;
    public static final int BAUD_38400_INDEX = 5;
    public static final int BAUD_38400_VALUE = 38400;

    /**
     * Buffered stream that sendDataLogCommand opens on the data-log file; it is set to null when
     * opening throws, and the DATALOG command is only sent while it is non-null.
     */
    public static BufferedOutputStream logFile;
    /**
     * File of the current data-log download, reused by the overwrite answer to delete the old copy
     * and by the media-scan request.
     */
    private static File logFileName;
    /**
     * Points at the running instance from onCreate onward; doDefault calls through it.
     */
    public static MainActivity mainActivityReferance = null;

    /**
     * Model identifiers compared against theGaugeModel to pick the command fragment and the unit,
     * remote and probe lists.
     */
    public static final int TI_25_LTX = 145;
    public static final int ZX_1 = 146;
    public static final int ZX_2 = 147;
    public static final int ZX_3 = 148;
    public static final int ZX_5 = 150;
    public static final int ZX_5DL = 151;
    public static final int ZX_6 = 152;
    public static final int ZX_6DL = 153;
    public static final int PZX_7 = 154;
    public static final int PZX_7DL = 155;
    public static final int UMS4 = 156;
    public static final int PR_9 = 157;
    public static final int PR_9DL = 158;

    /**
     * Set by addCommandFragment. The selectors and onActivityResult both test it, so the list
     * shown to the user and the list the reply is matched against come from the same model.
     */
    public static int theGaugeModel;

    /**
     * Line ending chosen through the newline menu item; it starts as CR LF.
     */
    public static String newline = "\r\n";
    /**
     * Flipped by the hex menu item, and shown as that item's check mark each time the menu is
     * built.
     */
    public static boolean hexEnabled = false;

    private static final String MAIN_TAG = MainActivity.class.getSimpleName();
    private static final String KEY_LAST_ORIENTATION = "last_orientation";

    /**
     * True while a rotation has scheduled a restart on rotateTimer. doSendThis clears it, cancels
     * that restart and uses the longer delay.
     */
    public static boolean rotating45 = false;
    private static Timer rotateTimer = null;
    /**
     * Holds the delayed send that doSendThis schedules while a repeat is being stopped.
     */
    private static Timer exitRepeatTimer = null;

    /**
     * Terminal fragment that owns the device link. It is null until startTerminal runs or a
     * recreated activity finds it; doSendNow and the list-result branch check it before sending.
     */
    private RemoteCmdFragment remoteFragment = null;
    // The orientation this instance was created in, saved under KEY_LAST_ORIENTATION.
    private int orientation;

    /**
     * Request codes for startActivityForResult. Each launcher stores its code in currActivity and
     * passes it on, and onActivityResult switches on the same values, so they must stay distinct.
     */
    private final int NO_ACTIVITY = 0;
    private final int SELECT_GAUGE_INDEX = 1;
    private final int ALARM_ACTIVITY = 2;
    private final int ALARM_HIGH_ACTIVITY = 3;
    private final int ALARM_LOW_ACTIVITY = 4;
    private final int ALARM_GAIN_VALUE_ACTIVITY = 5;
    private final int GAIN_MENU_ACTIVITY = 6;
    private final int AGC_TARGET_ACTIVITY = 7;
    private final int VELOCITY_ACTIVITY = 8;
    private final int VELOCITY_MODE_ACTIVITY = 9;
    private final int VX_REFERENCE_ACTIVITY = 10;
    private final int MULTI_MODE_ACTIVITY = 11;
    private final int BACK_LIGHT_ACTIVITY = 12;
    private final int BRIGHTNESS_ACTIVITY = 13;
    private final int BEEPER_ACTIVITY = 14;
    private final int SCAN_MODE_ACTIVITY = 15;
    private final int DIFF_ACTIVITY = 16;
    private final int NOMINAL_VALUE_ACTIVITY = 17;
    private final int MATERIAL_ACTIVITY = 18;
    private final int PROBE_ZERO_METHOD_ACTIVITY = 19;
    private final int UNITS_ACTIVITY = 20;
    private final int UNITS_HR_ACTIVITY = 21;
    private final int USB_MODE_ACTIVITY = 22;
    private final int DEFAULT_ACTIVITY = 23;
    private final int BAUD_RATE_ACTIVITY = 24;
    private final int REMOTE_INTERFACE_ACTIVITY = 25;
    private final int REMOTE_PROBE_TYPE_ACTIVITY = 26;
    private final int GET_DATALOG_FILES = 27;
    private final int QUESTION_ANSWER_INDEX = 28;

    /**
     * Request code of the most recently launched screen, used as the request code in each
     * launcher.
     */
    private int currActivity = NO_ACTIVITY;

    private static String EMAIN_TAG = MainActivity.class.getSimpleName();
    /**
     * Text of the list the user picked from. onActivityResult reloads it to match a reply string,
     * while getDataFiles fills it from the file list and the GET_DATALOG_FILES result indexes into
     * it.
     */
    static String[] menuChoices = null;

    /**
     * Data-log index last chosen, kept so the overwrite answer can request the same DATALOG again.
     */
    static String fileIndexStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else runs, so code that reaches the activity statically sees this
        // instance.
        mainActivityReferance = this;
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity finds the retained terminal again.
        remoteFragment = (RemoteCmdFragment) getSupportFragmentManager().findFragmentByTag("terminal");
        // Compared with the orientation saved by onSaveInstanceState. When a recreation lands in a
        // different orientation, onScreenOrientationChanged can resume a running repeat after a
        // delay.
        orientation = getResources().getConfiguration().orientation;
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_LAST_ORIENTATION) != orientation)
            onScreenOrientationChanged(orientation);

        Intent in = getIntent();
        Bundle b = in.getExtras();
        // The launching intent must carry extras. StartUpMessage 1 opens device selection, 2
        // connects straight to the address in StartUpParmeter, and a missing key reads as 0 and
        // does neither.
        int doThis = b.getInt("StartUpMessage");

        Log.d(MAIN_TAG, "MainActivity() onCreate(Bundle) doThis:" + doThis);
        if(1 == doThis){
            // Zeroing the value in this same intent means a later read of it does not repeat the
            // start-up step.
            in.putExtra("StartUpMessage", 0);
            doConnectionActivity();
        } else if (2 == doThis) {
            in.putExtra("StartUpMessage", 0);
            String deviceAddress = b.getString("StartUpParmeter");
            startTerminal(deviceAddress);
        }
    }

    /**
     * Starts SelectDevice with request code SELECT_GAUGE_INDEX; its reply value and Address extra
     * come back to onActivityResult, which either starts the terminal or finishes.
     */
    private void doConnectionActivity() {
        Log.d(MAIN_TAG, "doConnection");
        currActivity = SELECT_GAUGE_INDEX;
        Intent intent = new Intent(this, SelectDevice.class);
        String message = String.valueOf(NO_ACTIVITY);
        intent.putExtra(MESSAGE1, message);
        startActivityForResult(intent, SELECT_GAUGE_INDEX);
    }

    /**
     * Blanks the terminal's response display, when the terminal and its GetResponse exist, and
     * also blanks the responseText view of this layout.
     */
    private void clearStuff() {
        if( remoteFragment != null && remoteFragment.getResponses != null ){
            remoteFragment.getResponses.showThisResponse("");
        }
        TextView responseView = findViewById(R.id.responseText);
        responseView.setText("");
    }

    /**
     * Removes any command-button fragment and clears the responses before a new terminal is added,
     * so buttons chosen for an earlier model are gone.
     */
    private void clearAll(){
        ZxCommandFragment cmdFragment = (ZxCommandFragment)
                getSupportFragmentManager().
                findFragmentById(R.id.theCommands);
        if (cmdFragment != null)
        {
            FragmentTransaction f = cmdFragment.getActivity().getSupportFragmentManager().beginTransaction();
            f.remove(cmdFragment);
            f.commit();
        }
        clearStuff();
    }

    /**
     * Both dialog helpers use request code QUESTION_ANSWER_INDEX, so an OK result from either one
     * reaches the same branch of onActivityResult, which deletes logFileName and retries the
     * download.
     */
    private void showQuestion(String theQuestion, String lineTwo, String lineThree) {
        Log.d(MAIN_TAG, "Load question dialog.");
        Intent questionIntent = new Intent(this, ConfermYesNo.class);
        questionIntent.putExtra(MESSAGE1, theQuestion);
        questionIntent.putExtra(MESSAGE2, lineTwo);
        questionIntent.putExtra(MESSAGE3, lineThree);
        startActivityForResult(questionIntent, QUESTION_ANSWER_INDEX);
    }

    /**
     * Single-button variant that takes the same three text lines as showQuestion.
     */
    private void showOK(String theQuestion, String lineTwo, String lineThree) {
        Log.d(MAIN_TAG, "Load question dialog.");
        Intent questionIntent = new Intent(this, ConfermYes.class);
        questionIntent.putExtra(MESSAGE1, theQuestion);
        questionIntent.putExtra(MESSAGE2, lineTwo);
        questionIntent.putExtra(MESSAGE3, lineThree);
        startActivityForResult(questionIntent, QUESTION_ANSWER_INDEX);
    }

    /**
     * Starts a data-log download into Documents/F-<index>.cvs; for index 3 that is F-3.cvs and the
     * command DATALOG 3. An existing file brings up the overwrite question instead, and its answer
     * returns as QUESTION_ANSWER_INDEX. errorReported keeps the command from going out whenever a
     * dialog has been shown.
     */
    private void sendDataLogCommand(String fileIndexString){
        boolean errorReported = false;
        String fileName = "F-" + fileIndexString + ".cvs";

        try {
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS);
            logFileName =  new File(path, fileName);
            // Creates the public Documents folder if it is absent; an existing folder is left as
            // it is.
            path.mkdirs();

            if(logFileName.exists()){
                showQuestion(fileName, "Exits", "Delete it?");
                errorReported = true;
            } else {
                // FileOutputStream creates the file here. The buffered wrapper is kept in the
                // static logFile, which the send below requires to be non-null.
                OutputStream out = new FileOutputStream(logFileName);
                logFile = new BufferedOutputStream(out);
                // Registers the new file with the media scanner so that apps reading the media
                // store can see it.
                showFileUpdate();
            }
         } catch(FileNotFoundException ex) {
            showOK(fileName, "not found", " exception!");
            errorReported = true;
            Log.e(MAIN_TAG, "Not found:" + ex);
            if(logFile != null){
                logFile = null;
            }
        } catch(Exception ex) {
            showOK(fileName, "Exception!", "");
            errorReported = true;
            Log.e(MAIN_TAG, "Exception:" + ex);
            if(logFile != null){
                logFile = null;
            }
        }

        if(!errorReported){
            if(logFile != null) {
                // The reply is tagged THE_DATALOGS_DATA, so GetResponse handles it in the data-log
                // state rather than as a plain response.
                doSendThis("DATALOG " + fileIndexString, GetResponse.THE_DATALOGS_DATA);
            } else {
                showOK(fileName, "NULL File Error.", "");
                Log.d(MAIN_TAG, "NULL File Error:" + fileName);
            }
        }
    }

    /**
     * Asks the media scanner to re-index logFileName; the callback only logs the scanned path and
     * its content URI. It also runs after a delete, which updates the index for the removed file.
     */
    private void showFileUpdate() {
        MediaScannerConnection.scanFile(
                this,
                new String[] { logFileName.toString() },
                null,
                new MediaScannerConnection.OnScanCompletedListener()  {
                    public void onScanCompleted(String path,
                                                Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(MAIN_TAG, "onCreateOptionsMenu(Menu menu)");
        // Clearing first keeps repeated inflation from adding duplicate items. On this screen the
        // hex check follows the static flag, Select Device is shown and Clear is hidden.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_terminal, menu);
        menu.findItem(R.id.hex).setChecked(hexEnabled);
        menu.findItem(R.id.SelectDevice).setVisible(true);
        menu.findItem(R.id.clear).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(MAIN_TAG, "Main onOptionsItemSelected(): " + item);
        int id = item.getItemId();

        // Clears the response views and also the terminal's receive_text, which is looked up each
        // time and may be absent.
        if (id == R.id.clear) {
            clearStuff();
            TextView receiveText = findViewById(R.id.receive_text);
            if (receiveText != null)
                receiveText.setText("");
            return true;
        } else if (id == R.id.bt_settings) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
            return true;
        } else if (id == R.id.newline) {
            String[] newlineNames = getResources().getStringArray(R.array.newline_names);
            String[] newlineValues = getResources().getStringArray(R.array.newline_values);
            // pos is the index of the current line ending among the stored values, or -1 when it
            // is not listed, in which case no item is checked. Picking item n stores
            // newlineValues[n] in the static newline and closes the dialog.
            int pos = Arrays.asList(newlineValues).indexOf(newline);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Newline");
            builder.setSingleChoiceItems(newlineNames, pos, (dialog, item1) -> {
                newline = newlineValues[item1];
                dialog.dismiss();
            });
            builder.create().show();
            return true;
        } else if (id == R.id.hex) {
            hexEnabled = !hexEnabled;
            item.setChecked(hexEnabled);
            return true;
        } else if (id == R.id.AboutDialog) {
            Log.d(MAIN_TAG, "About selected.");
            Intent intent = new Intent(this, AboutActivity.class);
            String message = String.valueOf(NO_ACTIVITY);
            intent.putExtra(MESSAGE1, message);
            startActivity(intent);
            return true;
        } else if ( id == android.R.id.home ) {
            // The up arrow and Select Device both stop any repeating read first, so no timer keeps
            // sending after this activity finishes.
            stopRepeating();
            finish();
            return true;
        } else if (id == R.id.SelectDevice) {
            stopRepeating();
            finish();
            return true;
        } else{
            return false;
        }
    }

    /**
     * Clears the old command buttons, then adds a fresh RemoteCmdFragment for devAddress under the
     * tag terminal, which is the tag onCreate looks up after recreation. The transaction goes on
     * the back stack, so Back removes the terminal and onBackStackChanged fires. commit throws
     * IllegalStateException once the state has been saved; the catch turns any failure into a
     * toast.
     */
    public void startTerminal(String devAddress) {
        Log.d(MAIN_TAG, "Start Terminal, device Address is: " + devAddress);
        clearAll();

        // Create the Fragment:
        Bundle args = new Bundle();
        args.putString("device", devAddress);


        remoteFragment = new RemoteCmdFragment();
        remoteFragment.setArguments(args);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        try {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cmdRespFragment, remoteFragment, "terminal")
                    .addToBackStack(null)
                    .commit();
        } catch (Exception ex){
            Log.d(MAIN_TAG, "Exception:" + ex);
            Toast.makeText(getApplicationContext(), "Fragment Manager issue: Device not open!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores modelID in theGaugeModel before choosing a fragment, so later list choices follow
     * this model. The chosen fragment replaces the contents of theCommands under the tag Commands
     * and goes on the back stack.
     */
    public void addCommandFragment(int modelID) {
        ZxCommandFragment theCommands;
        theGaugeModel = modelID;
        switch (modelID){
            case ZX_5:
                theCommands = new Zx5CmdFragment();
                break;

            case ZX_5DL:
                theCommands = new Zx5DLCmdFragment();
                break;

            case ZX_6:
                theCommands = new Zx6CmdFragment();
                break;

            case ZX_6DL:
                theCommands = new Zx6DLCmdFragment();
                break;

            case PZX_7:
                theCommands = new Zx7CmdFragment();
                break;

            case PZX_7DL:
                theCommands = new Zx7DLCmdFragment();
                break;

            case UMS4:
                theCommands = new ZxUMS4Fragment();
                break;

            case PR_9:
                theCommands = new Zx9CmdFragment();
                break;

            case PR_9DL:
                theCommands = new Zx9DLCmdFragment();
                break;

            default:
                // IDs without their own case, including TI_25_LTX, ZX_1, ZX_2 and ZX_3, get the
                // Zx3 command set.
                theCommands = new Zx3CmdFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.theCommands, theCommands, "Commands");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends MODELID tagged GET_GAUGE_MODEL, so its reply is handled apart from the MODELID button,
     * which uses SHOW_RESP_STATE.
     */
    public void findGaugeCommands(){
        doSendThis("MODELID", GetResponse.GET_GAUGE_MODEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(MAIN_TAG, "Request code:" + requestCode +
                ", Result:" + resultCode
                + ", and Result:" + data);
        // Only RESULT_OK is acted on, so a cancelled screen sends nothing. List picks send a
        // keyword plus the list position or a mapped value, number entries send the keyword plus
        // the typed text, and the data-log codes drive the download and overwrite flow.
        if (RESULT_OK == resultCode) {
            String itemReplyString = "";
            int itemReplyValue = 0;
            String theValueString = "";
            String valueToSend = "";

            switch (requestCode) {

                // We're back from selecting a device
                case SELECT_GAUGE_INDEX:
                    // A reply that fails to parse leaves replyValue at 0, which counts as success.
                    // For example, "2" starts the terminal at Address, while "-1" finishes the
                    // activity.
                    String incomingMessage = data.getStringExtra("com.zx.android.commander.extra.REPLY");
                    int replyValue = 0;
                    try {
                        replyValue = Integer.parseInt(incomingMessage);
                    } catch (Exception ex) {
                        Log.d(MAIN_TAG, "Select Gauge response error! " + incomingMessage);
                    }
                    Log.d(MAIN_TAG, "Back at main and got " + replyValue);

                    String deviceAddress = data.getStringExtra("Address");

                    if (0 <= replyValue) {
                        startTerminal(deviceAddress);
                    } else {
                        finish();
                    }
                    break;

                // We're back from doing any other selection
                case ALARM_ACTIVITY:
                case GAIN_MENU_ACTIVITY:
                case AGC_TARGET_ACTIVITY:
                case VELOCITY_MODE_ACTIVITY:
                case MULTI_MODE_ACTIVITY:
                case BACK_LIGHT_ACTIVITY:
                case BRIGHTNESS_ACTIVITY:
                case BEEPER_ACTIVITY:
                case SCAN_MODE_ACTIVITY:
                case DIFF_ACTIVITY:
                case MATERIAL_ACTIVITY:
                case PROBE_ZERO_METHOD_ACTIVITY:
                case UNITS_ACTIVITY:
                case UNITS_HR_ACTIVITY:
                case USB_MODE_ACTIVITY:
                case DEFAULT_ACTIVITY:
                case BAUD_RATE_ACTIVITY:
                case REMOTE_INTERFACE_ACTIVITY:
                case REMOTE_PROBE_TYPE_ACTIVITY:
                    // Starting at -1 means a reply text found in no list entry sends nothing.
                    itemReplyValue = -1;
                    itemReplyString = data.getStringExtra("com.zx.android.commander.extra.ITEM_REPLY");

                    Resources res = getResources();
                     // Reloads the same string array the selector was given, so the returned text
                     // can be turned back into its position. These arrays must match the ones the
                     // select methods put in THESE_CHOICES.
                     switch (requestCode) {
                        case ALARM_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.alarm_array);
                            break;

                        case GAIN_MENU_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.gain_array);
                            break;

                        case AGC_TARGET_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.agcTarget_array);
                            break;

                        case VELOCITY_MODE_ACTIVITY:
                        case BEEPER_ACTIVITY:
                        case SCAN_MODE_ACTIVITY:
                        case DIFF_ACTIVITY:
                        case USB_MODE_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.onOff_Array);
                            break;

                        case BACK_LIGHT_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.backLight_array);
                            break;

                        case BRIGHTNESS_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.BrightnessArray);
                            break;

                        case MATERIAL_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.material_array);
                            break;

                        case PROBE_ZERO_METHOD_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.ProbeZeroArray);
                            break;

                        case UNITS_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.units_array);
                            break;

                        case UNITS_HR_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.units_HR_array);
                            break;

                        case DEFAULT_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.yesNo_Array);
                            break;

                        case BAUD_RATE_ACTIVITY:
                            menuChoices = res.getStringArray(R.array.BaudRateArray);
                            break;

                        case REMOTE_INTERFACE_ACTIVITY:
                            // Model 7 gauges were shown their own list by selectRemoteState.
                            if ((PZX_7 == theGaugeModel) || (PZX_7DL == theGaugeModel)) {
                                menuChoices = res.getStringArray(R.array.RemoteInta7xArray);
                            } else {
                                menuChoices = res.getStringArray(R.array.RemoteInterfaceArray);
                            }
                            break;

                        // Uses the same model grouping as selectProbeTypetate: these models use
                        // nonEchoEchoProbes, ZX_6 and ZX_6DL use echoEchoProbes, and any other ID
                        // uses singleElementProbes.
                        case REMOTE_PROBE_TYPE_ACTIVITY:
                            if (TI_25_LTX == theGaugeModel || ZX_1 == theGaugeModel || ZX_2 == theGaugeModel ||
                                    ZX_3 == theGaugeModel || ZX_5 == theGaugeModel || ZX_5DL == theGaugeModel ||
                                    UMS4 == theGaugeModel || PR_9 == theGaugeModel || PR_9DL == theGaugeModel) {
                                menuChoices = res.getStringArray(R.array.nonEchoEchoProbes);
                                // non-echo-echo probes
                            } else if ((ZX_6 == theGaugeModel) || (ZX_6DL == theGaugeModel)) {
                                //dual echo probes
                                menuChoices = res.getStringArray(R.array.echoEchoProbes);
                            } else {
                                menuChoices = res.getStringArray(R.array.singleElementProbes);
                                //single element probe
                            }
                            break;
                    }

                    // Linear search for an exact, case-sensitive match, and the first match wins;
                    // a reply equal to the third entry gives 2.
                    for (int index = 0; index < menuChoices.length; index++) {
                        if (menuChoices[index].equals(itemReplyString)) {
                            itemReplyValue = index;
                            break;
                        }
                    }

                    // The else branch shows the no-device toast both when there is no terminal and
                    // when the text matched no entry.
                    if ((null != remoteFragment) && (0 <= itemReplyValue)) {
                        switch (requestCode) {
                            case ALARM_ACTIVITY:
                                valueToSend = "ALARM " + itemReplyValue;
                                break;

                            // Position 0 sends AGCTARGET 24 and position 1 sends 35; position 2
                            // and any unexpected position send 49.
                            case AGC_TARGET_ACTIVITY:
                                valueToSend = "AGCTARGET ";
                                switch (itemReplyValue) {
                                    case AGC_LOW_INDEX:
                                        valueToSend += AGC_LOW_TARGET;
                                        break;

                                    case AGC_MID_INDEX:
                                        valueToSend += AGC_MID_TARGET;
                                        break;

                                    case AGC_HIGH_INDEX:
                                    default:
                                        valueToSend += AGC_HIGH_TARGET;
                                        break;
                                }
                                break;

                            case GAIN_MENU_ACTIVITY:
                                valueToSend = "GAIN ";
                                // For example, position 3 sends GAIN 43. Position 2 and any
                                // position without a case send GAIN 46.
                                switch (itemReplyValue) {
                                    case GAIN_ULOW_INDEX:
                                        valueToSend += GAIN_ULOW;
                                        break;
                                    case GAIN_LOW_INDEX:
                                        valueToSend += GAIN_LOW;
                                        break;
                                    case GAIN_HIGH_INDEX:
                                        valueToSend += GAIN_HIGH;
                                        break;
                                    case GAIN_UHIGH_INDEX:
                                        valueToSend += GAIN_UHIGH;
                                        break;
                                    case GAIN_MID_INDEX:
                                    default:
                                        valueToSend += GAIN_MID;
                                        break;
                                }
                                break;

                            case BEEPER_ACTIVITY:
                                valueToSend = "BEEP " + itemReplyValue;
                                break;

                            case VELOCITY_MODE_ACTIVITY:
                                valueToSend = "VX " + itemReplyValue;
                                break;

                            case SCAN_MODE_ACTIVITY:
                                valueToSend = "SCAN " + itemReplyValue;
                                break;

                            case DIFF_ACTIVITY:
                                valueToSend = "DIFF " + itemReplyValue;
                                break;

                            case PROBE_ZERO_METHOD_ACTIVITY:
                                valueToSend = "ZERO " + itemReplyValue;
                                break;

                            case BAUD_RATE_ACTIVITY:
                                valueToSend = "BAUD " + itemReplyValue;
                                break;

                            case MATERIAL_ACTIVITY:
                                valueToSend = "MAT " + itemReplyValue;
                                break;

                            case MULTI_MODE_ACTIVITY:
                                valueToSend = "MULTI " + itemReplyValue;
                                break;

                            case UNITS_ACTIVITY:
                                // Position 1 is sent as 2, so the first, second and third entries
                                // send UNITS 0, 2 and 3; this list never sends UNITS 1.
                                if (1 == itemReplyValue) {
                                    itemReplyValue++;
                                }
                                valueToSend = "UNITS " + itemReplyValue;
                                break;

                            case REMOTE_INTERFACE_ACTIVITY:
                                valueToSend = "REMOTE " + itemReplyValue;
                                break;

                            case REMOTE_PROBE_TYPE_ACTIVITY:
                                valueToSend = "PROBE " + itemReplyValue;
                                break;

                            // Position 0 sends BRIGHT 306 and position 2 sends 511; position 1 or
                            // anything else sends 396.
                            case BRIGHTNESS_ACTIVITY:
                                valueToSend = "BRIGHT ";
                                switch (itemReplyValue) {
                                    case BRIGHT_MIN_INDEX:
                                        valueToSend += BRIGHT_MINIMUM;
                                        break;

                                    case BRIGHT_MAX_INDEX:
                                        valueToSend += BRIGHT_MAXIMUM;
                                        break;

                                    case BRIGHT_MID_INDEX:
                                    default:
                                        valueToSend += BRIGHT_MEDIUM;
                                        break;
                                }
                                break;

                            // High-resolution units send the list position unchanged, unlike the
                            // UNITS_ACTIVITY branch.
                            case UNITS_HR_ACTIVITY:
                                valueToSend = "UNITS " + itemReplyValue;
                                break;

                            case BACK_LIGHT_ACTIVITY:
                                valueToSend = "BACKLIGHT " + itemReplyValue;
                                break;

                            case USB_MODE_ACTIVITY:
                                valueToSend = "USB " + itemReplyValue;
                                break;

                            case DEFAULT_ACTIVITY:
                                if (0 == itemReplyValue) {
                                    // only send default if it is Yes.
                                    valueToSend = "DEFAULT";
                                }
                                break;
                        }
                        // The string is empty when DEFAULT was declined, and then nothing is sent.
                        if (valueToSend.length() > 0) {
                            doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "ERROR: No device connected.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Number entries send the keyword with the typed text unchanged; 12.5 gives
                // ALARMHIGH 12.5. The text is not checked here.
                case ALARM_HIGH_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "ALARMHIGH " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                case ALARM_LOW_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "ALARMLOW " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                // Gain value entry shares the GAIN keyword with the gain menu, but it sends the
                // typed number instead of a mapped one.
                case ALARM_GAIN_VALUE_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "GAIN " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                case VELOCITY_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "VELO " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                case VX_REFERENCE_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "VXREF " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                case NOMINAL_VALUE_ACTIVITY:
                    theValueString = data.getStringExtra("com.zx.android.commander.extra.VALUE_REPLY");
                    valueToSend = "NOMINAL " + theValueString;
                    doSendThis(valueToSend, GetResponse.SHOW_RESP_STATE);
                    break;

                // menuChoices must still hold the list that getDataFiles split, and a missing
                // index extra reads as 0, the first file. Entries after the first carry a leading
                // space from the ", " separators, which is stripped here, so " 02" becomes "02".
                case GET_DATALOG_FILES:
                    int filelIndex = data.getIntExtra(GetLogFiles.INT_ITEM_REPLY, 0);
                    fileIndexStr = menuChoices[filelIndex];
                    if( 0 == fileIndexStr.indexOf(" ")){
                        fileIndexStr = fileIndexStr.substring(1);
                    }
                    sendDataLogCommand(fileIndexStr);
                    break;

                // Reached by an OK result from showQuestion or showOK. The old file is deleted and
                // the same index is requested again through sendDataLogCommand; if the delete
                // fails, a dialog names the file. The rescan afterwards runs in both cases.
                case QUESTION_ANSWER_INDEX:
                    Log.d(MAIN_TAG, "Question answer:" + resultCode + " | " + data.toString());
                    if(logFileName.delete()) {
                        sendDataLogCommand(fileIndexStr);
                    } else {
                        showOK("Can not delete:", logFileName.getName(), "");
                    }
                    showFileUpdate();
                    break;
            }
        }
    }

    /**
     * Cancels a restart that onScreenOrientationChanged left pending. The field keeps the timer,
     * and cancelling an already cancelled Timer has no effect.
     */
    private void cancelRotateTime(){
        if(null != rotateTimer){
            rotateTimer.cancel();
        }
    }

    /**
     * Sends at once through the terminal, resetting retryCount on the shared last command to 2
     * before each send. With a terminal but no GetResponse yet, nothing is sent and no toast is
     * shown.
     */
    public void doSendNow(String theCommand, int responseType){
        if (remoteFragment != null) {
            if (remoteFragment.getResponses != null) {
                GetResponse.lastCommand.retryCount = 2;
                remoteFragment.sendThisString(theCommand, responseType);
            }
        } else {
            Toast.makeText(getApplicationContext(), "ERROR: No device connected. " + theCommand, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Path taken by every user-issued command. While a repeating read is active, it switches the
     * last command to SHOW_RESP_STATE and cancels the inter-command timers to end the repeat, then
     * sends theCommand later through ExitRepeat with the given response type.
     */
    private void doSendThis(String theCommand, int responseType){
        if(doingRepeats()) {
            remoteFragment.getResponses.lastCommand.receivingThis = GetResponse.SHOW_RESP_STATE;
            remoteFragment.getResponses.cancelInterCommandtimers();

            exitRepeatTimer = new Timer();
            ExitRepeat myTimerTask = new ExitRepeat(theCommand, responseType);
            // A rotation restart that is still pending is cancelled as well, and the send waits
            // 2750 ms instead of the usual stop delay.
            if (rotating45) {
                cancelRotateTime();
                rotating45 = false;
                exitRepeatTimer.schedule(myTimerTask, 2750);
            } else {
                // exit repeat after 500ms
                exitRepeatTimer.schedule(myTimerTask, GetResponse.WAIT_TO_STOP_REPETITIVE);
            }
        } else {
            doSendNow(theCommand, responseType);
        }
    }

    // do nothing
    public void doNothing(View view) {
    }

    // data transmission buttons.

    public void doGauge(View view) { doSendThis("Gauge", GetResponse.SHOW_RESP_STATE); }

    /**
     * Each handler takes the clicked View, the signature a layout onClick attribute needs. Plain
     * commands show their reply with SHOW_RESP_STATE, while the "?" queries tag the reply with the
     * state for that setting.
     */
    public void doRevision(View view) {
        doSendThis("REV", GetResponse.SHOW_RESP_STATE);
    }

    public void doModelID(View view) { doSendThis("MODELID", GetResponse.SHOW_RESP_STATE); }

    public void doHelp(View view) { doSendThis("HELP", GetResponse.SHOW_RESP_STATE); }

    public void doProbeZero(View view) {
        doSendThis("PROBEZERO", GetResponse.SHOW_RESP_STATE);
    }

    public void doThickness(View view) { doSendThis("THICK", GetResponse.SHOW_RESP_STATE); }

    public void doStability(View view) { doSendThis("STAB", GetResponse.SHOW_RESP_STATE); }

    /**
     * STAB tagged REP_STABILITY_STATE is one of the two states doingRepeats counts as repeating,
     * so the next command sent goes through the delayed path in doSendThis.
     */
    public void doStartRepetitive(View view) { doSendThis("STAB", GetResponse.REP_STABILITY_STATE); }

    public void doVelocityMode(View view) { doSendThis("VX ?", GetResponse.THE_VX_STATE); }

    public void doMultiMode(View view) {
        // Model 7 gauges are asked with PROBE and GET_PROBE_TYPE_STATE instead of MULTI.
        if((PZX_7 == MainActivity.theGaugeModel) || (PZX_7DL == theGaugeModel)) {
            doSendThis("PROBE ?", GetResponse.GET_PROBE_TYPE_STATE);
        } else {
            doSendThis("MULTI ?", GetResponse.THE_MULTI_MODE_STATE);
        }
    }

    public void doVelocityRef(View view) { doSendThis("VXREF ?", GetResponse.THE_VX_REF_STATE); }

    public void doReadVelocity(View view) {
        doSendThis("READVELO", GetResponse.SHOW_RESP_STATE);
    }

    public void doSetUnits(View view) { doSendThis("UNITS ?", GetResponse.THE_UNITS_STATE); }

    public void doBattery(View view) { doSendThis("BAT", GetResponse.SHOW_RESP_STATE); }

    public void doAlarm(View view) { doSendThis("ALARM ?", GetResponse.THE_ALARM_STATE); }

    public void doAlarmHigh(View view) { doSendThis("ALARMHIGH ?", GetResponse.THE_ALARM_HIGH_STATE); }

    public void doAlarmLow(View view){  doSendThis("ALARMLOW ?", GetResponse.THE_ALARM_LOW_STATE); }

    /**
     * The gain value and gain menu buttons both send GAIN ?; only the response tag tells the two
     * replies apart.
     */
    public void doGainValue(View view) {  doSendThis("GAIN ?", GetResponse.THE_GAIN_VALUE_STATE); }

    public void doAGCTarget(View view) { doSendThis("AGCTARGET ?", GetResponse.AGC_TARGET_MENU_STATE); }

    public void doGainMenu(View view) { doSendThis("GAIN ?", GetResponse.THE_GAIN_MENU_STATE); }

    public void doVelocity(View view) { doSendThis("VELO ?", GetResponse.THE_VELOCITY_STATE); }

    public void doBackLight(View view){  doSendThis("BACKLIGHT ?", GetResponse.THE_BACKLIGHT_STATE); }

    public void doBrightness(View view) { doSendThis("BRIGHT ?", GetResponse.THE_BRIGHTNESS_STATE); }

    public void doSetBaud(View view) { doSendThis("BAUD ?", GetResponse.THE_BAUD_RATE_STATE); }

    public void doProbetype(View view) { doSendThis("PROBE ?", GetResponse.THE_PROBE_TYPE_STATE); }

    public void doBeeper(View view) { doSendThis("BEEP ?", GetResponse.THE_BEEPER_STATE); }

    public void doScanMode(View view) { doSendThis("SCAN ?", GetResponse.THE_SCAN_MODE_STATE); }

    public void doScanMax(View view) { doSendThis("SCANMAX", GetResponse.SHOW_RESP_STATE); }

    public void doScanMin(View view){ doSendThis("SCANMIN", GetResponse.SHOW_RESP_STATE); }

    public void doSetUsb(View view) { doSendThis("USB ?", GetResponse.THE_USB_STATE); }

    /**
     * Goes straight to the yes/no reset screen, with OK as the current selection, through the
     * static reference set in onCreate, without asking the gauge first.
     */
    public void doDefault(View view) {
        mainActivityReferance.defaultGaugestate("OK");
    }

    public void doRemote(View view) { doSendThis("REMOTE ?", GetResponse.THE_REMOTE_STATE); }

    /**
     * Asks for the stored log list, and the reply is tagged THE_GET_LOGS_STATE.
     */
    public void doGetLogFiles(View view) { doSendThis("DATALOG ?", GetResponse.THE_GET_LOGS_STATE); }

    public void doDifference(View view) { doSendThis("DIFF ?", GetResponse.THE_DIFF_STATE); }

    public void doNominal(View view) { doSendThis("NOMINAL ?", GetResponse.THE_NOMINAL_STATE); }

    public void doMaterial(View view) { doSendThis("MAT ?", GetResponse.THE_MATERIAL_STATE); }

    public void doZeroMethod(View view){ doSendThis("ZERO ?", GetResponse.THE_PROBE_ZERO_STATE); }

    /**
     * Opens SelectItem on alarm_array with currentState as the current selection. Request code
     * ALARM_ACTIVITY brings the chosen text back to onActivityResult, which sends ALARM plus its
     * position. The array passed here and the one reloaded there must stay the same, or the text
     * will not be found.
     */
    public void selectAlarm(String currentState) {
        // Get the choices
        int choices = R.array.alarm_array;

        currActivity = ALARM_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.AlarmHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Ask for the value of the high alarm with the current value as default
    public void setAlarmHigh(String currentValue) {
        // EnterNumber receives the header and the current value, and its VALUE_REPLY text is sent
        // as ALARMHIGH <text>.
        currActivity = ALARM_HIGH_ACTIVITY;
        Intent intent = new Intent(this, EnterNumber.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.AlarmHigh));
        selectionBundle.putString(CURRENT_VALUE, currentValue);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Ask for the value of the low alarm with the current value as default
     public void setAlarmLow(String currentValue) {
         // The entered text comes back under ALARM_LOW_ACTIVITY and is sent as ALARMLOW <text>.
         currActivity = ALARM_LOW_ACTIVITY;
         Intent intent = new Intent(this, EnterNumber.class);

         // Pass the parameter message
         Bundle selectionBundle = new Bundle();
         selectionBundle.putString(SELECT_ITEM_HEADER,
                 getResources().getString(R.string.AlarmLow));
         selectionBundle.putString(CURRENT_VALUE, currentValue);

         intent.putExtras(selectionBundle);

         // Start the activity and wait for response
         startActivityForResult(intent, currActivity);
    }

    // Ask for the gain value with the current value as default
    public void setGainValue(String currentValue) {
        // Request code ALARM_GAIN_VALUE_ACTIVITY; the entered text is sent as GAIN <text>.
        currActivity = ALARM_GAIN_VALUE_ACTIVITY;
        Intent intent = new Intent(this, EnterNumber.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.SetGainValue));
        selectionBundle.putString(CURRENT_VALUE, currentValue);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Get a list of possible gain menu items
    public void setGainMenu(String currentState) {
        // Get the choices
        int choices = R.array.gain_array;

        // The picked position is mapped through the GAIN_*_INDEX constants, so position 1 sends
        // GAIN 49.
        currActivity = GAIN_MENU_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.GainHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

     // Get a list of agc targets
     public void setAGCMenu(String currentState) {
         // Get the choices
         int choices = R.array.agcTarget_array;

         // The picked position is mapped to an AGC target, so position 2 sends AGCTARGET 49.
         currActivity = AGC_TARGET_ACTIVITY;
         // Create an intent object to select one of the choices
         Intent intent = new Intent(this, SelectItem.class);

         // Pass the parameter message
         Bundle selectionBundle = new Bundle();
         selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
         selectionBundle.putString(SELECT_ITEM_HEADER,
                 getResources().getString(R.string.AGC_Target));
         selectionBundle.putInt(THESE_CHOICES, choices);

         intent.putExtras(selectionBundle);

         // Start the activity and wait for response
         startActivityForResult(intent, currActivity);
     }

    // Set the velocity value using the current value for the default
    public void setVelocity(String currentValue) {
        // Put up an entry screen with the current value as default
        currActivity = VELOCITY_ACTIVITY;
        // The entered text is sent as VELO <text>.
        Intent intent = new Intent(this, EnterNumber.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.VelocityValue));
        selectionBundle.putString(CURRENT_VALUE, currentValue);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the velocity mode from the on/off list
    public void selectVelocityMode(String currentState) {
        // Get the choices
        int choices = R.array.onOff_Array;

        // The result sends VX plus the position picked in onOff_Array.
        currActivity = VELOCITY_MODE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.VelocityMode));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Ask for the value of the velocity reference with the current value as default
    public void selectVXReference(String currentValue) {
        // Put up an entry screen with the current value as default
        currActivity = VX_REFERENCE_ACTIVITY;
        // The entered text is sent as VXREF <text>.
        Intent intent = new Intent(this, EnterNumber.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.VelocityReference));
        selectionBundle.putString(CURRENT_VALUE, currentValue);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the  multi-mode
    public void selectMultiMode(String currentState, int choices) {
        // The caller supplies the choices array, and the result sends MULTI plus the picked
        // position.
        currActivity = MULTI_MODE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.multimode));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the backlight mode
    public void selectBacklight(String currentState) {
        // The result sends BACKLIGHT plus the picked position.
        int choices = R.array.backLight_array;

        currActivity = BACK_LIGHT_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.BackLightHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Set the brightness index
    public void selectBrightness(String currentState) {
        // The result maps the picked position to a BRIGHT value through the BRIGHT_* constants.
        int choices = R.array.BrightnessArray;

        currActivity = BRIGHTNESS_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.Brightness));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Set the baud rate index
    public void selectBaudRate(String currentState) {
        // The result sends BAUD with the list position, not a rate.
        int choices = R.array.BaudRateArray;

        currActivity = BAUD_RATE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.BaudRate));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the beeper state
    public void selectBeeper(String currentState) {
        // The result sends BEEP plus the position in onOff_Array.
        int choices = R.array.onOff_Array;

        currActivity = BEEPER_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.BeeperHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the scan mode from the on/off list
    public void selectScanMode(String currentState) {
        // Get the choices
        int choices = R.array.onOff_Array;

        // The result sends SCAN plus the picked position.
        currActivity = SCAN_MODE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.ScanMode));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the difference mode
    public void selectDifference(String currentState) {
        // Get the choices
        int choices = R.array.onOff_Array;

        // The result sends DIFF plus the picked position.
        currActivity = DIFF_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.DifferenceHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Set the nominal value using the current value for the default
    public void setNominalValue(String currentValue) {
        // Put up an entry screen with the current value as default
        currActivity = NOMINAL_VALUE_ACTIVITY;
        // The entered text is sent as NOMINAL <text>.
        Intent intent = new Intent(this, EnterNumber.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.NominalValue));
        selectionBundle.putString(CURRENT_VALUE, currentValue);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the type of material to measure
    public void selectMaterial(String currentState) {
        // Get the choices
        int choices = R.array.material_array;

        // The result sends MAT plus the picked position.
        currActivity = MATERIAL_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.MaterialHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the type of units to display
    public void selectUnits(String currentState) {
        // Model 7 gauges use the high resolution units
        int choices;

        // Model 7 also gets a different request code, so the result handler reads units_HR_array
        // and sends the position unchanged, while other models have position 1 sent as 2.
        if ((PZX_7 == MainActivity.theGaugeModel) || (PZX_7DL == theGaugeModel)) {
            // high res units
            choices = R.array.units_HR_array;
            currActivity = UNITS_HR_ACTIVITY;
        } else {
            choices = R.array.units_array;
            currActivity = UNITS_ACTIVITY;
        }
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.UnitsHead));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the method to zero the gauge
    public void selectProbeZeroMethod(String currentState) {
        // Get the choices
        int choices = R.array.ProbeZeroArray;

        // The result sends ZERO plus the picked position.
        currActivity = PROBE_ZERO_METHOD_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);
        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.ProbeZeroMehod));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the mode of the USB port
    public void selectUSbstate(String currentState) {
        // Get the choices
        int choices = R.array.onOff_Array;

        // The result sends USB plus the position in onOff_Array.
        currActivity = USB_MODE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);

        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.USBmode));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Ask whether to reset the gauge to its defaults
    public void defaultGaugestate(String currentState) {
        // Get the choices
        int choices = R.array.yesNo_Array;

        // Only the first entry of yesNo_Array leads to a DEFAULT command; any other pick sends
        // nothing.
        currActivity = DEFAULT_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);

        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.DefaultMode));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Split the received file list and let the user pick a data log file
    public void getDataFiles(String fileList) {
        Log.d(MAIN_TAG, "MainActrivity getDataFiles(" + fileList +")");
        // An empty list does nothing. The array is sized as if each name plus its ", " separator
        // takes four characters: "01, 02, 03" has length 10, giving (10+2)/4 = 3 slots.
        if(fileList.length() > 0) {
            menuChoices = new String[(fileList.length() + 2) / 4];
            int fileCount = 0;
            int lastSpace = 0;
            int comma = 0;
            // Convert from csv to string array
            while ((fileList.length() > comma) && (fileList.length() > lastSpace)) {
                comma = fileList.indexOf(',', lastSpace);
                // indexOf gives -1 when no comma remains, and a comma at 0 is treated the same
                // way, so the slice runs to the end.
                if ((comma > fileList.length()) || (0 >= comma)) {
                    comma = fileList.length();
                }
                menuChoices[fileCount++] = fileList.substring(lastSpace, comma);
                lastSpace = fileList.indexOf(' ', comma);
            }

            currActivity = GET_DATALOG_FILES;
            // Create an intent object to select one of the files
            Intent intent = new Intent(this, GetLogFiles.class);

            // Pass the parameter message
            Bundle selectionBundle = new Bundle();
            // GetLogFiles gets the raw list text, and the index it returns is looked up in
            // menuChoices, so both must list the files in the same order.
            selectionBundle.putString(CUR_ITEM_SELECTION, fileList);

            selectionBundle.putString(SELECT_ITEM_HEADER,
                    getResources().getString(R.string.DatgaLogList));

            intent.putExtras(selectionBundle);

            // Start the activity and wait for response
            startActivityForResult(intent, currActivity);
        }
    }

    // Select the remote interface
    public void selectRemoteState(String currentState) {
        // Get the choices
        int choices;

        // Model 7 uses RemoteInta7xArray, the same test the result handler repeats, and the result
        // sends REMOTE plus the position.
        if ((PZX_7 == MainActivity.theGaugeModel) || (PZX_7DL == theGaugeModel)) {
            choices = R.array.RemoteInta7xArray;
        } else {
            choices = R.array.RemoteInterfaceArray;
        }

        currActivity = REMOTE_INTERFACE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);

        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.USBInterface));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }

    // Select the probe type for the current gauge model
    public void selectProbeTypetate(String currentState) {
        // Get the choices
        int choices;

        // This model grouping must match the one in onActivityResult so the returned text is
        // found; the result sends PROBE plus the position.
        if (TI_25_LTX == MainActivity.theGaugeModel || ZX_1 == MainActivity.theGaugeModel ||
                ZX_2 == MainActivity.theGaugeModel || ZX_3 == MainActivity.theGaugeModel ||
                ZX_5 == MainActivity.theGaugeModel || ZX_5DL == MainActivity.theGaugeModel   ||
                UMS4 == MainActivity.theGaugeModel   || PR_9 == MainActivity.theGaugeModel  ||
                PR_9DL == MainActivity.theGaugeModel) {
            choices = R.array.nonEchoEchoProbes;
        } else if ((ZX_6 == theGaugeModel) || (ZX_6DL == theGaugeModel)) {
            choices = R.array.echoEchoProbes;
        } else {
            choices = R.array.singleElementProbes;
        }

        currActivity = REMOTE_PROBE_TYPE_ACTIVITY;
        // Create an intent object to select one of the choices
        Intent intent = new Intent(this, SelectItem.class);

        // Pass the parameter message
        Bundle selectionBundle = new Bundle();
        selectionBundle.putString(CUR_ITEM_SELECTION, currentState);

        selectionBundle.putString(SELECT_ITEM_HEADER,
                getResources().getString(R.string.probeTypes));
        selectionBundle.putInt(THESE_CHOICES, choices);

        intent.putExtras(selectionBundle);

        // Start the activity and wait for response
        startActivityForResult(intent, currActivity);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(MAIN_TAG, "MainActrivity onStart()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(MAIN_TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(MAIN_TAG, "MainActivity onRestart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(MAIN_TAG, "MainActivity onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can tell when a recreation lands in a different orientation.
        outState.putInt(KEY_LAST_ORIENTATION, orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(MAIN_TAG, "MainActivity onDestroy()");
    }

    /**
     * Cancels the terminal's inter-command timers and sets the last command to SHOW_RESP_STATE,
     * which makes doingRepeats false. It does nothing without a terminal and its GetResponse.
     */
    public void stopRepeating(){
        if( remoteFragment != null && remoteFragment.getResponses != null ) {
            remoteFragment.getResponses.cancelInterCommandtimers();
            if ( GetResponse.lastCommand != null ) {
                GetResponse.lastCommand.receivingThis = GetResponse.SHOW_RESP_STATE;
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Any change to the fragment stack stops repeats. The up arrow shows only while the stack
        // holds entries, as it does after startTerminal adds one.
        stopRepeating();
        getSupportActionBar().setDisplayHomeAsUpEnabled(
                getSupportFragmentManager().getBackStackEntryCount() > 0);
        Log.d(MAIN_TAG, "MainActivity onBackStackChanged() BackStackEntryCount = "
                + getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Forwards text to the terminal's receive view; with no terminal, the text is dropped.
     */
    public void setReceiveText(String thisText) {
        if(remoteFragment != null) {
            remoteFragment.setReceiveText(thisText);
        }
    }

    /**
     * True only when the last command is tagged REP_STABILITY_STATE or REPETITIVE_READS_STATE, and
     * false when there is no last command.
     */
    public boolean doingRepeats() {
        boolean retValue = false;
        if (GetResponse.lastCommand != null) {
            retValue = (GetResponse.REP_STABILITY_STATE == GetResponse.lastCommand.receivingThis) ||
                    (GetResponse.REPETITIVE_READS_STATE == GetResponse.lastCommand.receivingThis);
        }
        return retValue;
    }

    /**
     * Called from onCreate after a recreation in a new orientation. Any earlier restart is
     * cancelled first, so at most one is pending. If a repeat was running, rotating45 is set and
     * RepeatCommand resumes the same state after WAIT_FOR_ROTATE; rotating45 lets doSendThis
     * cancel this restart if a command is sent in the meantime.
     */
    public void onScreenOrientationChanged(int currentOrientation) {
        Log.d(MAIN_TAG, "onScreenOrientationChanged(" +
                currentOrientation + ")");
        cancelRotateTime();
        if(doingRepeats()) {
            rotating45 = true;
            rotateTimer = new Timer();
            RepeatCommand myTimerTask = new RepeatCommand(GetResponse.lastCommand.receivingThis);
            // continue current repeating command after 2 1/4sec
            rotateTimer.schedule(myTimerTask, GetResponse.WAIT_FOR_ROTATE);
        }
    }
}
