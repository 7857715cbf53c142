/*
 * Builds the About screen in code, with no layout: a padded TextView at text size 20 shows the app
 * name, and under it the package's version name. The action bar's Up item finishes the activity,
 * and any other item goes to the default handling.
 */
package com.dortarix;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version; Up goes back.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the package lookup throws, this stays empty and the text ends in "Version " with
        // nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TextView about = new TextView(this);
        about.setPadding(32, 32, 32, 32);
        about.setTextSize(20);
        about.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
