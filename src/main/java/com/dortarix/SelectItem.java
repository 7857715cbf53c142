/*
 * A spinner chooser. The caller passes a string-array resource id ("TheseChoices"), a header
 * ("SelectHeader") and the current value ("CurrentState"), and the entry equal to the trimmed
 * current value is preselected. OK returns the shown label under ITEM_REPLY with RESULT_OK. Cancel
 * returns "NONE" with RESULT_CANCELED. Home finishes without setting a result, so the caller gets
 * RESULT_CANCELED with no data.
 */
package com.dortarix;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SelectItem extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = SelectItem.class.getSimpleName();
    private static final String ITEM_SELECT_TAG = SelectItem.class.getSimpleName();

    private String spinnerLabel = "";
    private int selection = 0;
    public static final String ITEM_REPLY = "com.zx.android.commander.extra.ITEM_REPLY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       // Android housekeeping

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // All three extras must be present; a missing CurrentState makes trim() throw.
        String selectedItem = extras.getString("CurrentState").trim();
        int textArrayResId = extras.getInt("TheseChoices");
        String header = extras.getString("SelectHeader");
        Resources res = getResources();

        String[] choices = res.getStringArray(textArrayResId);

        setContentView(R.layout.activity_select_item);

        TextView headerView = findViewById(R.id.selectItemHeader);

        if (headerView != null)
           headerView.setText(header);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));

        Spinner spinner = findViewById(R.id.planets_spinner);

        if (spinner != null) {
            spinner.setOnItemSelectedListener(this);
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, textArrayResId, R.layout.my_spinner_item);

        adapter.setDropDownViewResource(R.layout.my_spinner_item);
        // This local hides the field. It stays -1 when no choice matches; the match is exact and
        // case-sensitive.
        int selection = -1;

        if (spinner != null) {

        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(selectedItem)) {
               selection = i;
               break;
            }
        }

            spinner.setAdapter(adapter);                    // setting spinner so its in sync.

            Log.d(ITEM_SELECT_TAG,"Dest: "+selectedItem+", pos: "+ selection);

            spinner.setSelection(selection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(LOG_TAG, "SelectDevice onOptionsItemSelected(): " + item);

            int id = item.getItemId();
            if (id == android.R.id.home) {
                Log.d(LOG_TAG, "MainActivity() Back button pressed");

                // No result is set here, unlike buttonCancel.
                finish();

                return true;
            }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        selection = position;

        // spinnerLabel starts empty and is filled only here, so buttonOK returns whatever this
        // last stored.
        spinnerLabel = adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Toast.makeText(getApplicationContext(), "Nothing selected.", Toast.LENGTH_SHORT).show();
    }

    public void buttonOK(View view) {
        Intent replyIntent = new Intent();

        replyIntent.putExtra(ITEM_REPLY, spinnerLabel);                        // passing back the selected item

        setResult(RESULT_OK, replyIntent);

        finish();
    }

    public void buttonCancel(View view) {
        Intent replyIntent = new Intent();

        replyIntent.putExtra(ITEM_REPLY, "NONE");

        setResult(RESULT_CANCELED, replyIntent);

        finish();
    }
}
