/*
 * A screen that shows three message lines taken from the starting intent's extras. It has one
 * button, which closes the screen.
 */
package com.dortarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConfermYes extends AppCompatActivity {
    /**
     * The same view and message fields are reused for each of the three lines, so after onCreate
     * they hold only the third line's view and text.
     */
    TextView textView;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferm_yes);
        Intent questionIntent = getIntent();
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
        Intent replyIntent = new Intent();
        // The only button reports RESULT_CANCELED, the same code Android gives when the screen is
        // left with Back. The caller cannot tell the two apart by result code.
        setResult(RESULT_CANCELED, replyIntent);
        finish();
    }




}
