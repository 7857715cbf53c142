/*
 * Lists the bonded Bluetooth devices and returns the chosen one to the caller. The result holds
 * the row index as a string under DEVICE_REPLY and the device address under "Address". The list is
 * built only while the static devicesList is non-null; list() creates it, onResume rebuilds it,
 * and selectThisOne drops it. Going back via home returns "-1" with an empty address.
 */
package com.dortarix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Set;

public class SelectDevice extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener  {
    private static final String LOG_TAG = SelectDevice.class.getSimpleName();
    private BluetoothAdapter BA;
    private Set<BluetoothDevice> pairedDevices;
    ListView lv;
    /**
     * Static, so the row-click listener and selectThisOne can reach it; each index equals the row
     * position shown.
     */
    public static ArrayList<BluetoothDevice> devicesList = null;
    public static final String DEVICE_REPLY = "com.zx.android.commander.extra.REPLY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       // Android housekeeping

        setContentView(R.layout.activity_select_device);

            ActionBar actionBar = getSupportActionBar();
            // Always shown at start; onBackStackChanged later shows it only while the back stack
            // has entries.
            actionBar.setDisplayHomeAsUpEnabled(true);

        BA = BluetoothAdapter.getDefaultAdapter();

        lv = findViewById(R.id.listView);
    }

    @Override
    public void onBackStackChanged() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        Log.d(LOG_TAG, "SelectgDevices onBackStackChanged()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(LOG_TAG, "SelectDevice onOptionsItemSelected(): " + item);

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:  {
                // "-1" tells the caller that no device was chosen.
                String reply = String.valueOf(-1);

                Intent replyIntent = new Intent();
                replyIntent.putExtra(DEVICE_REPLY, reply);
                replyIntent.putExtra("Address", "");

                setResult(RESULT_OK, replyIntent);

                finish();

                return true;
            }
           }
        return false;
    }

    public void bluetoothOn(View v) {
        if (!BA.isEnabled()) {
            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system asks the user to allow this; the toast appears at once, before the user
            // answers.
            startActivityForResult(turnOn, 0);
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_LONG).show();
        } else {Toast.makeText(getApplicationContext(), "Already on", Toast.LENGTH_LONG).show();}
    }

    public void off(View v){
        BA.disable();
        Toast.makeText(getApplicationContext(), "Turned off", Toast.LENGTH_LONG).show();
    }

    private void makeList() {
        if(devicesList != null) {
            // Returns the devices already paired; devices that are not paired never appear.
            pairedDevices = BA.getBondedDevices();
            // Rebuilt from the start, so positions match the rows shown.
            devicesList.clear();

            ArrayList<String> list = new ArrayList<>();

            for (BluetoothDevice bt : pairedDevices) {
                list.add(bt.getName());
                devicesList.add(bt);
                Log.d(LOG_TAG, "DeviceList.add: " + bt.getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.device_list, list);
            lv.setAdapter(adapter);
            lv.setClickable(true);
            // Each rebuild installs a fresh listener that calls back into this activity.
            lv.setOnItemClickListener(new OnItemClickListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        makeList();
    }

    public void list(View v) {
        Toast.makeText(getApplicationContext(), "Showing Paired Devices", Toast.LENGTH_SHORT).show();

        devicesList = new ArrayList<>();

        makeList();
    }

    public void setBlueTooth(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * The index must be a valid position in devicesList; the reply carries it together with that
     * device's hardware address.
     */
    public void selectThisOne(int index) {
        String reply = String.valueOf(index);

        Intent replyIntent = new Intent();
        replyIntent.putExtra(DEVICE_REPLY, reply);
        BluetoothDevice device = SelectDevice.devicesList.get(index);
        String address = device.getAddress();
        replyIntent.putExtra("Address", address);
        setResult(RESULT_OK, replyIntent);

        finish();
        // Dropping the list means the next visit shows no rows until list() runs.
        devicesList = null;
    }
}
