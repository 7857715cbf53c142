package com.dortarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Connect opens MainActivity on the device picker; a launch intent that carries a
 * Bluetooth address in StartUpParmeter connects straight to it.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        String address = getIntent().getStringExtra("StartUpParmeter");
        if (savedInstanceState == null && address != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("StartUpMessage", 2);
            intent.putExtra("StartUpParmeter", address);
            startActivity(intent);
        }
    }

    public void connect(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("StartUpMessage", 1);
        startActivity(intent);
    }
}
