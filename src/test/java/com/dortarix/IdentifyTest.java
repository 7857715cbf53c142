/*
 * Tests how the terminal identifies the gauge and frames its replies. The MODELID reply picks one
 * command fragment per model number. Three refused MODELID tries fall back to model 148 and the
 * Zx3 set, while model 149 shows "No Rec!" and adds no set. A failed Bluetooth connect is printed
 * in the terminal, and reply bytes that arrive in pieces are joined into whole lines.
 */
package com.dortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.dortarix.stubs.Host;

import org.junit.Test;

import java.io.IOException;
import java.util.UUID;

/** Identifying the gauge, and the framing of its replies. */
public class IdentifyTest extends AppTest {

    @Test
    public void modelIdsPickTheirCommandSets() throws Exception {
        connect("ZX-5", 150);
        // models and sets are parallel arrays, so entry i of one goes with entry i of the other.
        // For example, 151 goes with Zx5DLCmdFragment, and 200 falls to the Zx3 set like 145 and
        // 148.
        int[] models = {145, 148, 150, 151, 152, 153, 154, 155, 156, 157, 158, 200};
        Class<?>[] sets = {Zx3CmdFragment.class, Zx3CmdFragment.class, Zx5CmdFragment.class,
                Zx5DLCmdFragment.class, Zx6CmdFragment.class, Zx6DLCmdFragment.class,
                Zx7CmdFragment.class, Zx7DLCmdFragment.class, ZxUMS4Fragment.class,
                Zx9CmdFragment.class, Zx9DLCmdFragment.class, Zx3CmdFragment.class};
        for (int i = 0; i < models.length; i++) {
            main.addCommandFragment(models[i]);
            // Runs the posted fragment transaction so that the lookup sees the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sets[i], main.getSupportFragmentManager().findFragmentById(R.id.theCommands).getClass());
        }
    }

    @Test
    public void threeRefusalsFallBackToTheZx3Set() throws Exception {
        connect("Old gauge", 0);
        // The three MODELID tries all come before Gauge, so the fallback to 148 needs no fourth
        // try.
        assertEquals("[MODELID, MODELID, MODELID, Gauge]", gauge.heard.subList(0, 4).toString());
        assertEquals(148, MainActivity.theGaugeModel);
        assertEquals(Zx3CmdFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.theCommands).getClass());
        assertTrue(terminal().startsWith("connecting...\nconnected\nMODELID"));
    }

    @Test
    public void model149IsNotRecognised() throws Exception {
        launch("ZX-4", 149);
        assertTrue(Host.await(() -> response().equals("No Rec!")));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.theCommands));
        assertEquals("[MODELID]", gauge.heard.toString());
    }

    @Test
    public void aFailedConnectIsShown() throws Exception {
        gauge = Host.pair("ZX-5", 150);
        // The connect exception is set on a socket's shadow before launch. The app's connect then
        // fails, and the terminal shows the message after "connection failed: ".
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.close();
        shadowOf(socket).setConnectException(new IOException("gauge is off"));
        launch();
        assertTrue(Host.await(() -> terminal().contains("connection failed: gauge is off")));
    }

    @Test
    public void repliesSplitAcrossReadsAreFramedAndFolded() throws Exception {
        connect("ZX-5", 150);
        RemoteCmdFragment terminal = (RemoteCmdFragment) main.getSupportFragmentManager().findFragmentByTag("terminal");
        main.setReceiveText("");
        // Worked case: "4." and "12\r" complete no line, "\nOK\r" completes "4.12", and the last
        // "\n" completes "OK". The response is therefore 4.12, and the terminal shows both lines
        // with the CR dropped.
        for (String part : new String[] {"4.", "12\r", "\nOK\r", "\n"}) terminal.onSerialRead(part.getBytes());
        assertEquals("4.12", response());
        assertEquals("4.12\nOK\n", terminal());
        // A leading CRLF left over from the earlier reply yields no empty reply, and a bare LF
        // also ends a line.
        terminal.onSerialRead("\r\n7.5\nOK\n".getBytes());
        assertEquals("7.5", response());
    }
}
