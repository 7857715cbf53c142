/*
 * Tests that a refused command is sent three times in all before NG shows. Also tests that a
 * repeated reading survives a rotation: rotating45 is set while the activity is recreated and
 * cleared by the next reading, and a later command still gets its reply.
 */
package com.dortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.dortarix.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Resends after a refusal, and a repeated reading across a screen rotation. */
public class RepeatTest extends AppTest {

    @Test
    public void aRefusedCommandIsSentThreeTimesThenShowsNg() throws Exception {
        connect("ZX-5", 150);
        gauge.refused.add("THICK");
        Host.tap(main, "Thickness");
        assertTrue(Host.await(() -> response().equals("NG") && terminal().endsWith("NG\n")));
        // Only THICK is counted, because MODELID and Gauge were also heard while connecting.
        assertEquals(3, gauge.heard.stream().filter("THICK"::equals).count());
    }

    @Test
    public void rotationPausesTheRepeatedReadingAndResumesIt() throws Exception {
        connect("ZX-5", 150);
        Host.tap(main, "Start repetitive");
        assertTrue(Host.await(() -> response().equals("0.250 !")));
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change recreates the activity, so main must be fetched again from the
        // controller.
        mainController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        main = (MainActivity) mainController.get();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
        assertTrue(MainActivity.rotating45);
        gauge.reading = "0.300";
        assertTrue(Host.await(() -> response().equals("0.300 !")));
        assertFalse(MainActivity.rotating45);
        Host.tap(main, "Battery");
        assertTrue(Host.await(() -> response().equals("85%")));
    }
}
