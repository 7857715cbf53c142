/*
 * A confirmation screen that shows three message lines from the starting intent. It returns
 * RESULT_OK or RESULT_CANCELED depending on which button is pressed, with an empty reply intent
 * either way.
 */
package com.dortarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConfermYesNo extends AppCompatActivity {
    TextView textView;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferm_yes_no);
        Intent questionIntent = getIntent();
        // The extra keys are the same three that the one-button confirmation screen reads. The
        // caller must put the text under exactly these keys.
        message = questionIntent.getStringExtra("com.zx.android.commander.extra.MESSAGE1");
        textView = findViewById(R.id.issueText1);
        textView.setText(message);
        message = questionIntent.getStringExtra("com.zx.android.commander.extra.MESSAGE2");
        textView = findViewById(R.id.issueText2);
        textView.setText(message);
        message = questionIntent.getStringExtra("com.zx.android.commander.extra.MESSAGE3");
        textView = findViewById(R.id.issueText3);
        textView.setText(message);

    }

    public void buttonOK(View view) {
        // The reply carries no extras, so the caller can act only on the result code.
        Intent replyIntent = new Intent();
        setResult(RESULT_OK, replyIntent);
        finish();
    }

    public void buttonCancel(View view) {
        Intent replyIntent = new Intent();
        setResult(RESULT_CANCELED, replyIntent);
        finish();
    }

}
