/*
 * STAND-IN HOST, not project code: starts the app under Robolectric as a person would, against the
 * stand-in gauge, and prints what the app shows. Run: mvn -q test -Dtest=GaugeStart [-Dmodel=151]
 */
package com.dortarix.stubs;

import android.app.Activity;
import android.widget.TextView;

import com.dortarix.MainActivity;
import com.dortarix.R;
import com.dortarix.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaugeStart {

    @Test
    public void start() throws Exception {
        String name = "Gauge " + System.getProperty("model", "151");
        Host.pair(name, Integer.parseInt(System.getProperty("model", "151")));
        Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.tap(launcher, "Connect");
        Activity main = Host.next(launcher);
        Activity picker = Host.next(main);
        Host.tap(picker, "List");
        Host.tap(picker, name);
        Host.answer(main, picker);
        TextView response = main.findViewById(R.id.responseText);
        Host.await(() -> response.getText().toString().equals(name));
        System.out.println("Model id: " + MainActivity.theGaugeModel);
        System.out.println("Response box: " + response.getText());
        System.out.println("Terminal:\n" + ((TextView) main.findViewById(R.id.receive_text)).getText());
    }
}
