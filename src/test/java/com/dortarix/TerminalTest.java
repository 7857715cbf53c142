package com.dortarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarix.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The terminal's menu, hex mode and newline, and its text forms. */
public class TerminalTest extends AppTest {

    /**
     * Host.tap idles the main looper after the click, so the send has been handled when this
     * returns.
     */
    private void send(String text) {
        ((EditText) main.findViewById(R.id.send_text)).setText(text);
        Host.tap(main, "Send");
    }

    @Test
    public void hexModeSendsTypedBytesAndShowsRepliesAsHex() throws Exception {
        connect("ZX-5", 150);
        // Clears the connection messages so the terminal holds only this exchange.
        main.setReceiveText("");
        shadowOf(main).clickMenuItem(R.id.hex);
        send("42 41 54");
        awaitHeard("BAT");
        // The hex bytes sent echo in hex and end with the default newline bytes 0D 0A. The gauge's
        // "85%\r\nOK\r\n" reply is then shown byte by byte in hex.
        assertTrue(Host.await(() -> terminal().equals("42 41 54 0D 0A \n38 35 25 0D 0A 4F 4B 0D 0A\n")));
    }

    @Test
    public void chosenNewlineEndsCommandsAndOtherControlBytesShowAsCarets() throws Exception {
        connect("ZX-5", 150);
        main.setReceiveText("");
        shadowOf(main).clickMenuItem(R.id.newline);
        // Item 0 of the newline dialog is the carriage return, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("\r", MainActivity.newline);
        send("BAT");
        awaitHeard("BAT");
        // The echo keeps its raw CR. In the reply, each CR shows as ^M and each LF still breaks
        // the line.
        assertTrue(Host.await(() -> terminal().equals("BAT\r85%^M\nOK^M\n")));
    }

    @Test
    public void sendingBeforeTheGaugeIsConnectedSaysSo() throws Exception {
        gauge = Host.pair("ZX-5", 150);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Holds the connect call so the app stays at "connecting..." and never reaches a connected
        // state.
        shadowOf(socket).blockConnect();
        launch();
        assertTrue(Host.await(() -> terminal().equals("connecting...\n")));
        send("BAT");
        assertEquals("not connected", ShadowToast.getTextOfLatestToast());
        // Releases the held connect so the app's connecting thread can finish.
        shadowOf(socket).unblockConnect();
    }

    @Test
    public void menuClearsAndOpensSettingsAndAbout() throws Exception {
        connect("ZX-5", 150);
        shadowOf(main).clickMenuItem(R.id.clear);
        assertEquals("", terminal());
        assertEquals("", response());
        shadowOf(main).clickMenuItem(R.id.bt_settings);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).clickMenuItem(R.id.AboutDialog);
        Activity about = Host.next(main);
        assertEquals("Gauge Remote\nVersion 1.0", text(about));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    private static String text(Activity about) {
        return ((TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void hexAndCaretForms() {
        // Newlines also separate bytes, and the lone trailing digit yields no byte.
        assertArrayEquals(new byte[] {0x41, 0x4a, 0x0d}, TextUtil.fromHexString("41 4a\n0D 7"));
        assertEquals("41 4A 0D", TextUtil.toHexString(new byte[] {0x41, 0x4a, 0x0d}));
        assertEquals("a^Mb\n", TextUtil.toCaretString("a\rb\n", true).toString());
        assertEquals("a^Mb^J", TextUtil.toCaretString("a\rb\n", false).toString());
        EditText field = new EditText(org.robolectric.RuntimeEnvironment.getApplication());
        TextUtil.HexWatcher watcher = new TextUtil.HexWatcher(field);
        field.addTextChangedListener(watcher);
        field.setText("4a4");
        // With the watcher still disabled, text stays exactly as typed.
        assertEquals("4a4", field.getText().toString());
        watcher.enable(true);
        field.setText("4a4x");
        // Once enabled, the watcher drops the non-hex "x", upper-cases the rest and spaces it in
        // pairs, so "4a4x" becomes "4A 4".
        assertEquals("4A 4", field.getText().toString());
    }
}
