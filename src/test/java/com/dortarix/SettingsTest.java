/*
 * Tests the setting screens. A setting button reads the gauge's current value, and the choice
 * screen's spinner preselects the label for that value. OK sends the value of the chosen label;
 * Cancel, Up and No send nothing; and a refused command ends in NG after three tries. Replies map
 * to labels by range, and the lists follow MainActivity.theGaugeModel.
 */
package com.dortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dortarix.stubs.Host;

import org.junit.Test;

import java.util.UUID;

/** The gauge's settings: what is preselected, what goes out, and what sends nothing. */
public class SettingsTest extends AppTest {

    /** Opens the setting's choice screen and returns it; its spinner shows the current label. */
    private Spinner open(String button) {
        return ((Activity) tapAndOpen(button)).findViewById(R.id.planets_spinner);
    }

    /**
     * Reads the label shown on opening, then cancels, so nothing is sent and the next step starts
     * back on the terminal.
     */
    private String preselected(String button) {
        Spinner spinner = open(button);
        String label = String.valueOf(spinner.getSelectedItem());
        // The spinner's context is the screen that holds it, which is how that screen is reached
        // again here.
        Activity screen = (Activity) spinner.getContext();
        Host.tap(screen, "Cancel");
        Host.answer(main, screen);
        return label;
    }

    /** Picks the label in the setting's list, taps OK and returns what went to the gauge. */
    private String choose(String button, String label) {
        Spinner spinner = open(button);
        SpinnerAdapter items = spinner.getAdapter();
        // If the label is not in the list, the selection is left as it was, so a wrong label shows
        // up as a wrong command.
        for (int i = 0; i < items.getCount(); i++) if (items.getItem(i).toString().equals(label)) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = (Activity) spinner.getContext();
        Host.tap(screen, "OK");
        // Sampled after OK but before answer, so the entry at this index is the command that the
        // choice caused.
        int heard = gauge.heard.size();
        Host.answer(main, screen);
        // Also waits for the OK reply so that the next exchange does not overlap this one.
        assertTrue(Host.await(() -> gauge.heard.size() > heard && terminal().endsWith("OK\n")));
        return gauge.heard.get(heard);
    }

    @Test
    public void numericRepliesPreselectTheirBand() throws Exception {
        connect("ZX-5", 150);
        // Each row is setting, stored reply, button and expected label. Pairs such as 42 and 43,
        // or 396 and 397, sit on either side of a label change.
        String[][] bands = {{"GAIN", "42", "Gain menu", "Ultra low"}, {"GAIN", "43", "Gain menu", "Low"},
                {"GAIN", "48", "Gain menu", "Normal"}, {"GAIN", "51", "Gain menu", "High"},
                {"GAIN", "52", "Gain menu", "Ultra high"}, {"AGCTARGET", "34", "AGC target", "Low"},
                {"AGCTARGET", "48", "AGC target", "Normal"}, {"AGCTARGET", "49", "AGC target", "High"},
                {"BRIGHT", "306", "Brightness", "Minimum"}, {"BRIGHT", "396", "Brightness", "Medium"},
                {"BRIGHT", "397", "Brightness", "Maximum"}, {"BAUD", "5", "Baud rate", "38400"},
                {"BAUD", "1", "Baud rate", "2400"}};
        for (String[] band : bands) {
            gauge.settings.put(band[0], band[1]);
            assertEquals(band[0] + " " + band[1], band[3], preselected(band[2]));
        }
        // A reading that the gauge sends on its own after an AGC reply is shown, not taken as AGC.
        preselected("AGC target");
        // These bytes go in through the socket's input feeder and do not answer any sent command.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().write("0.300\r\n".getBytes());
        assertTrue(Host.await(() -> response().equals("0.300")));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void choicesGoOutAsTheGaugesValues() throws Exception {
        connect("ZX-5", 150);
        assertEquals("GAIN 40", choose("Gain menu", "Ultra low"));
        assertEquals("AGCTARGET 24", choose("AGC target", "Low"));
        assertEquals("BRIGHT 511", choose("Brightness", "Maximum"));
        assertEquals("BAUD 4", choose("Baud rate", "19200"));
        assertEquals("UNITS 2", choose("Units", "Millimetres"));
        assertEquals("Millimetres", preselected("Units"));
        assertEquals("PROBE 2", choose("Probe type", "Dual 10 MHz"));
        assertEquals("MULTI 2", choose("Multi mode", "Pulse-echo temp. comp."));
        // Changing the static model without reconnecting is enough to change the labels that the
        // next screen shows.
        MainActivity.theGaugeModel = MainActivity.ZX_6;
        assertEquals("Pulse-echo temperature", preselected("Multi mode"));
        assertEquals("Echo-echo 7.5 MHz", open("Probe type").getAdapter().getItem(2));
    }

    @Test
    public void pzx7AsksTheProbeKindBeforeTheMultiMode() throws Exception {
        connect("PZX-7", 154);
        // Each row is the PROBE reply, the MULTI reply and the expected label. A MULTI of 1 reads
        // as Echo-echo or Interface echo depending on the probe, which is why PROBE is asked
        // before MULTI.
        String[][] kinds = {{"3", "1", "Echo-echo"}, {"7", "1", "Interface echo"}, {"8", "0", "Plastic"}};
        for (String[] kind : kinds) {
            gauge.settings.put("PROBE", kind[0]);
            gauge.settings.put("MULTI", kind[1]);
            assertEquals(kind[2], preselected("Multi mode"));
            assertEquals("MULTI ?", gauge.heard.get(gauge.heard.size() - 1));
            assertEquals("PROBE ?", gauge.heard.get(gauge.heard.size() - 2));
        }
        assertEquals("UNITS 1", choose("Units", "Inches HR"));
        assertEquals(3, open("Remote interface").getAdapter().getCount());
    }

    @Test
    public void cancelUpAndNoSendNothingAndARefusalShowsNg() throws Exception {
        connect("ZX-5", 150);
        for (String button : new String[] {"Alarm", "Alarm low"}) {
            Activity screen = tapAndOpen(button);
            Host.tap(screen, "Cancel");
            // Sampled after the screen's button but before answer, so only what the answer causes
            // is counted.
            int heard = gauge.heard.size();
            Host.answer(main, screen);
            assertNothingSentAfter(heard);
            screen = tapAndOpen(button);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            heard = gauge.heard.size();
            Host.answer(main, screen);
            assertNothingSentAfter(heard);
        }
        int heard = gauge.heard.size();
        Spinner yesNo = open("Default");
        // Index 1 moves the choice off the preselected Yes, and OK with that choice sends nothing.
        yesNo.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Host.tap((Activity) yesNo.getContext(), "OK");
        Host.answer(main, (Activity) yesNo.getContext());
        assertNothingSentAfter(heard);

        gauge.refused.add("ALARM");
        Host.tap(main, "Alarm");
        // heard dates from before the Default check, which sent nothing, so exactly three ALARM
        // tries follow it.
        assertTrue(Host.await(() -> response().equals("NG") && gauge.heard.size() == heard + 3));
    }
}
