/*
 * Lets the user view and change a device label kept by MainApplication. onCreate fills the text
 * field with the stored label when there is one. The save button writes the trimmed text back and
 * confirms it with an alert.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

public class AccountSettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication) getApplication();
        final EditText deviceLabelEditText = (EditText) findViewById(R.id.deviceLabelEditText);
        // Without a stored label the field keeps whatever text the layout gives it.
        if (application.hasDeviceLabel()) {
            deviceLabelEditText.setText(application.getDeviceLabel());
        }

        Button saveSettingsButton = (Button) findViewById(R.id.saveSettingsButton);
        saveSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming before the length check means input of only spaces counts as empty, so
                // nothing is saved and no alert appears. The text is trimmed again for the saved
                // value, so " Bus 7 " is stored as "Bus 7".
                if (deviceLabelEditText.getText().toString().trim().length() > 0) {
                    application.setDeviceLabel(deviceLabelEditText.getText().toString().trim());
                    AlertDialogHelper.showAlert(AccountSettingsActivity.this, "Device Label", "Device label is saved.");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the settings item as handled, so the superclass never sees it, and
        // no action follows.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
