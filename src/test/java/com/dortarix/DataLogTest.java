/*
 * Tests the data-log flow. Data logs opens a file screen, and the file tapped there comes back to
 * the terminal, which sends DATALOG with the index and writes the log as a .cvs file in the public
 * Documents folder. If that file already exists, a screen asks first: Cancel keeps the old file
 * and sends nothing, while OK fetches the log again and overwrites the file. A refused DATALOG
 * shows NG.
 */
package com.dortarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dortarix.stubs.Host;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Data logs: the list, the chosen index, and a file that is there already. */
public class DataLogTest extends AppTest {

    /**
     * Opens the file screen, taps the named file button, hands the screen's result back to main
     * and returns the file screen so the caller can use it.
     */
    private Activity pick(String button) {
        Activity files = tapAndOpen("Data logs");
        Host.tap(files, button);
        Host.answer(main, files);
        return files;
    }

    @Test
    public void anExistingLogIsKeptOnCancelAndFetchedAgainOnOk() throws Exception {
        connect("ZX-9DL", 158);
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "F-01.cvs");
        pick("F-01");
        assertTrue(Host.await(() -> new String(JobsTest.read(log)).equals("1,0.250\r\n2,0.251\r\n3,0.249\r\n")));
        // Gives index 01 new content so that a second fetch can be told apart from the kept first
        // file.
        gauge.logs.put("01", Arrays.asList("1,9.999"));

        pick("F-01");
        Activity ask = Host.next(main);
        assertEquals("F-01.cvs Exits Delete it?", text(ask, R.id.issueText1) + " " + text(ask, R.id.issueText2) + " " + text(ask, R.id.issueText3));
        Host.tap(ask, "Cancel");
        int heard = gauge.heard.size();
        Host.answer(main, ask);
        assertNothingSentAfter(heard);
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("1,0.250"));

        pick("F-01");
        ask = Host.next(main);
        Host.tap(ask, "OK");
        Host.answer(main, ask);
        awaitHeard("DATALOG 01");
        assertTrue(Host.await(() -> new String(JobsTest.read(log)).equals("1,9.999\r\n")));
    }

    @Test
    public void theListIsSplitAtCommasAndTheChosenIndexGoesOut() throws Exception {
        connect("ZX-6DL", 153);
        gauge.logs.put("10", Arrays.asList("1,2.000"));
        // The label "F- 10" still maps to index 10. menuChoices keeps the leading spaces left by
        // splitting the list reply at commas.
        pick("F- 10");
        awaitHeard("DATALOG 10");
        assertArrayEquals(new String[] {"01", " 02", " 10"}, MainActivity.menuChoices);

        gauge.refused.add("DATALOG");
        Host.tap(main, "Data logs");
        assertTrue(Host.await(() -> response().equals("NG")));
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
