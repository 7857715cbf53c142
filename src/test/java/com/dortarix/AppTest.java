package com.dortarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dortarix.stubs.Host;
import com.dortarix.stubs.StandInGauge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and talks to the stand-in gauge; one process per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StandInGauge gauge;
    ActivityController<? extends Activity> mainController;
    MainActivity main;

    @Before
    public void freshProcess() {
        MainActivity.hexEnabled = false;
        MainActivity.newline = "\r\n";
        MainActivity.rotating45 = false;
        MainActivity.menuChoices = null;
        GetResponse.lastCommand = null;
        SelectDevice.devicesList = null;
    }

    @After
    public void stopRepeats() {
        if (GetResponse.lastCommand != null) GetResponse.lastCommand.receivingThis = 0;
    }

    /** Launches with the gauge's address, as a launch intent carrying StartUpParmeter does. */
    MainActivity launch(String name, int model) throws Exception {
        gauge = Host.pair(name, model);
        return launch();
    }

    /** Launches with the address of the gauge that is already paired. */
    MainActivity launch() {
        Activity launcher = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("StartUpParmeter", Host.ADDRESS)).setup().get();
        mainController = Host.open(shadowOf(launcher).getNextStartedActivity());
        return main = (MainActivity) mainController.get();
    }

    /** Launches and waits until the app has identified the gauge and sent it "Gauge". */
    MainActivity connect(String name, int model) throws Exception {
        launch(name, model);
        assertTrue(Host.await(() -> gauge.heard.contains("Gauge") && response().equals(name)));
        return main;
    }

    String response() {
        return ((TextView) main.findViewById(R.id.responseText)).getText().toString();
    }

    String terminal() {
        return ((TextView) main.findViewById(R.id.receive_text)).getText().toString();
    }

    /** Taps a command button and opens the screen that the gauge's answer leads to. */
    Activity tapAndOpen(String button) {
        Host.tap(main, button);
        assertTrue(Host.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        return Host.next(main);
    }

    /** Waits until the gauge has heard this command last. */
    void awaitHeard(String command) {
        assertTrue(command, Host.await(() -> !gauge.heard.isEmpty() && gauge.heard.get(gauge.heard.size() - 1).equals(command)));
    }

    /** Waits a moment and checks that the gauge heard nothing more. */
    void assertNothingSentAfter(int heardBefore) throws InterruptedException {
        Thread.sleep(200);
        Host.await(() -> true);
        org.junit.Assert.assertEquals(gauge.heard.toString(), heardBefore, gauge.heard.size());
    }
}
