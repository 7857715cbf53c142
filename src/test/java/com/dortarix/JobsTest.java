/*
 * Runs each job of the app end to end against the test gauge. The jobs are launching through the
 * launcher or the device picker, identifying the model, the typed terminal, one-shot and repeated
 * readings, choice and value settings, restoring the defaults and saving a data log. Screens pass
 * their results back to MainActivity through Host.answer, and checks wait on gauge.heard and on
 * the response and terminal views. DataLogTest also uses read to poll a log file that may not
 * exist yet.
 */
package com.dortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortarix.stubs.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** One test for each job of the app, from its own start against the stand-in gauge. */
public class JobsTest extends AppTest {

    @Test
    public void startOpensThePickerOrConnectsStraightAndMenuClosesBack() throws Exception {
        // Without the StartUpParmeter extra the launcher starts nothing by itself; only the
        // Connect tap starts MainActivity, with StartUpMessage 1.
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.tap(launcher, "Connect");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("StartUpMessage", 0));
        main = (MainActivity) Host.open(started).get();
        // With StartUpMessage 1, MainActivity opens SelectDevice first, and its SelectDevice menu
        // item then finishes it.
        assertEquals(SelectDevice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.SelectDevice);
        assertTrue(main.isFinishing());

        // The direct path: the address from the launch intent reaches MainActivity unchanged, and
        // the gauge's name shows once it is identified.
        launch("ZX-5", 150);
        Intent direct = main.getIntent();
        assertEquals(Host.ADDRESS, direct.getStringExtra("StartUpParmeter"));
        assertTrue(Host.await(() -> response().equals("ZX-5")));
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickerListsPairedGaugesAndTheTappedOneConnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Other");
        // One bonded device besides the gauge, so the list rebuilt later has exactly two rows.
        shadowOf(adapter).setBondedDevices(Collections.singleton(other));
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.tap(launcher, "Connect");
        main = (MainActivity) Host.next(launcher);
        ActivityController<? extends Activity> pickerController = Host.open(shadowOf(main).getNextStartedActivity());
        Activity picker = pickerController.get();
        // Off disables the adapter. On shows a toast and asks the system to enable Bluetooth
        // through ACTION_REQUEST_ENABLE.
        Host.tap(picker, "Off");
        assertFalse(adapter.isEnabled());
        Host.tap(picker, "On");
        assertEquals("Turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(picker).getNextStartedActivity().getAction());
        Host.tap(picker, "List");
        Host.tap(picker, "Settings");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
        // The gauge is paired in the settings; back in the picker, the rows are rebuilt.
        gauge = Host.pair("ZX-6", 152);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(other, adapter.getRemoteDevice(Host.ADDRESS))));
        // Stopping and restarting the picker stands for the return from the Bluetooth settings,
        // after which the rows must reflect the new bonded set.
        pickerController.pause().stop().restart().start().resume();
        assertTrue(Host.await(() -> ((ListView) picker.findViewById(R.id.listView)).getChildCount() == 2));
        Host.tap(picker, "ZX-6");
        // The picker returns the tapped device's address under the Address extra, and main
        // connects once that result is delivered.
        assertEquals(Host.ADDRESS, shadowOf(picker).getResultIntent().getStringExtra("Address"));
        Host.answer(main, picker);
        assertTrue(Host.await(() -> response().equals("ZX-6")));
        assertEquals(Zx6CmdFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.theCommands).getClass());
    }

    @Test
    public void pickerUpClosesTheTerminal() {
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.tap(launcher, "Connect");
        main = (MainActivity) Host.next(launcher);
        Activity picker = Host.next(main);
        // Up on the picker, with no device chosen, makes main finish too.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        Host.answer(main, picker);
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectingIdentifiesTheModelAndShowsItsCommands() throws Exception {
        connect("ZX-5DL", 151);
        // A recognised model answers the first MODELID, so only one try comes before Gauge.
        assertEquals("[MODELID, Gauge]", gauge.heard.toString());
        assertEquals(151, MainActivity.theGaugeModel);
        assertEquals(Zx5DLCmdFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.theCommands).getClass());
        assertTrue(terminal().contains("151"));
    }

    @Test
    public void terminalSendsTypedTextAndShowsTheReply() throws Exception {
        connect("ZX-3", 148);
        ((EditText) main.findViewById(R.id.send_text)).setText("REV");
        Host.tap(main, "Send");
        awaitHeard("REV");
        // The terminal echoes the sent line with the CRLF newline set in freshProcess, then shows
        // the reply lines ending in LF only.
        assertTrue(Host.await(() -> terminal().endsWith("REV\r\n1.00\nOK\n")));
    }

    @Test
    public void oneShotCommandShowsItsReply() throws Exception {
        connect("ZX-5", 150);
        // Sets the value that the gauge answers to the thickness command.
        gauge.reading = "1.234";
        Host.tap(main, "Thickness");
        assertTrue(Host.await(() -> response().equals("1.234")));
        Host.tap(main, "Battery");
        assertTrue(Host.await(() -> response().equals("85%")));
    }

    @Test
    public void repeatedReadingAlternatesUntilAnotherCommand() throws Exception {
        connect("ZX-5", 150);
        Host.tap(main, "Start repetitive");
        // The mark after the value follows the gauge's stability: the starting stability gives "!"
        // and stability 94 gives ".".
        assertTrue(Host.await(() -> response().equals("0.250 !")));
        gauge.stability = 94;
        gauge.reading = "0.260";
        assertTrue(Host.await(() -> response().equals("0.260 .")));
        Host.tap(main, "Revision");
        assertTrue(Host.await(() -> response().equals("1.00")));
        int heard = gauge.heard.size();
        assertEquals("REV", gauge.heard.get(heard - 1));
        // Another command ends the repeats: REV is the last command heard and nothing more follows
        // it.
        assertNothingSentAfter(heard);
    }

    @Test
    public void choiceSettingPreselectsTheCurrentLabelAndSendsTheChoice() throws Exception {
        connect("ZX-5", 150);
        Activity select = tapAndOpen("Gain menu");
        Spinner spinner = select.findViewById(R.id.planets_spinner);
        assertEquals("Normal", spinner.getSelectedItem());
        spinner.setSelection(1);
        // Lets the spinner's selection callback run so that OK reads the new choice.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Host.tap(select, "OK");
        Host.answer(main, select);
        awaitHeard("GAIN 49");
        assertEquals("49", gauge.settings.get("GAIN"));
    }

    @Test
    public void valueSettingIsPrefilledAndSendsWhatIsTyped() throws Exception {
        connect("ZX-5", 150);
        Activity enter = tapAndOpen("Alarm high");
        EditText value = enter.findViewById(R.id.editTextNumber);
        assertEquals("5.000", value.getText().toString());
        value.setText("6.5");
        Host.tap(enter, "OK");
        Host.answer(main, enter);
        awaitHeard("ALARMHIGH 6.5");
        assertEquals("6.5", gauge.settings.get("ALARMHIGH"));
    }

    @Test
    public void defaultAsksFirstAndYesRestoresTheGaugeDefaults() throws Exception {
        connect("ZX-5", 150);
        // A non-default GAIN lets the check after DEFAULT show the change back to 46.
        gauge.settings.put("GAIN", "52");
        Host.tap(main, "Default");
        Activity ask = Host.next(main);
        assertEquals(main.getString(R.string.DefaultMode), ((TextView) ask.findViewById(R.id.selectItemHeader)).getText());
        // The Default screen reuses the choice screen with its own header and Yes preselected, and
        // OK with Yes sends DEFAULT.
        assertEquals("Yes", ((Spinner) ask.findViewById(R.id.planets_spinner)).getSelectedItem());
        Host.tap(ask, "OK");
        Host.answer(main, ask);
        awaitHeard("DEFAULT");
        assertEquals("46", gauge.settings.get("GAIN"));
    }

    @Test
    public void dataLogIsSavedToDocuments() throws Exception {
        connect("ZX-7DL", 155);
        Activity files = tapAndOpen("Data logs");
        assertEquals("F- 02", ((TextView) files.findViewById(R.id.buttonFile2)).getText().toString());
        Host.tap(files, "F- 02");
        Host.answer(main, files);
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "F-02.cvs");
        assertTrue(Host.await(() -> new String(read(log)).equals("1,1.002\r\n2,0.998\r\n")));
        // Saving a log that is not there yet opens no confirm screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * Returns an empty array while the file is missing or unreadable, so it can be polled inside
     * Host.await without throwing.
     */
    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
