/*
 * A screen for editing one value. It shows a header and the current value taken from the starting
 * intent's extras. OK returns whatever is typed under VALUE_REPLY with RESULT_OK, and Cancel
 * returns the text NONE with RESULT_CANCELED. The action bar's Up button closes the screen without
 * setting a result.
 */
package com.dortarix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EnterNumber extends AppCompatActivity {
    private static final String LOG_TAG = SelectItem.class.getSimpleName();
    public static final String VALUE_REPLY = "com.zx.android.commander.extra.VALUE_REPLY";
    /**
     * Holds the value shown when the screen opens, and after OK the text read back from the field.
     */
    String retNumber = "";

    EditText theValue;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        Intent in = getIntent();
        // The intent must carry extras, because the getString calls below run on this bundle.
        Bundle b = in.getExtras();
        String header = b.getString("SelectHeader");
        retNumber = b.getString("CurrentValue");
        //Now update the headers

        TextView headerView = findViewById(R.id.selectItemHeader);
        // If the layout has no header view, the header text is skipped rather than failing.
        if (headerView != null) {
            headerView.setText(header);
        }
        //here we put the back button on the app
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        theValue = findViewById(R.id.editTextNumber);
        theValue.setText(retNumber);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG, "SelectDevice onOptionsItemSelected(): " + item);
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Log.d(LOG_TAG, "MainActivity() Back button from enter number pressed");
            finish();
            return true;
        }
        // Returning false leaves other menu items to default handling.
        return false;
    }
    public void buttonOK(View view) {
        // The text is returned exactly as typed, with no numeric parsing or range check. An empty
        // field replies with an empty string.
        retNumber = theValue.getText().toString() ;
        //return the value
        Intent replyIntent = new Intent();
        replyIntent.putExtra(VALUE_REPLY, retNumber);
        setResult(RESULT_OK, replyIntent);
        finish();
    }
    public void buttonCancel(View view) {
        Intent replyIntent = new Intent();
        replyIntent.putExtra(VALUE_REPLY, "NONE");
        setResult(RESULT_CANCELED, replyIntent);
        finish();
    }


}
