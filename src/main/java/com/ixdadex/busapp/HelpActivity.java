/*
 * Shows a help text from string resources, with a menu offering logout and password change. The
 * text view gets FontLoader's typeface before its content is set. Under the Zawgyi locale, the
 * content follows a different formatting path.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.util.NameFormatter;

public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication) getApplication();
        TextView helpContentTextView = (TextView) findViewById(R.id.helpContentTextView);
        helpContentTextView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));

        // The HTML is parsed and then flattened with toString(), so styling and links are dropped.
        // Under the Zawgyi locale, the plain text also passes through NameFormatter.formatText.
        if (application.isZawgyiLocale()) {
            helpContentTextView.setText(NameFormatter.formatText(Html.fromHtml(getResources().getString(R.string.help_content)).toString()));
        } else {
            helpContentTextView.setText(Html.fromHtml(getResources().getString(R.string.help_content)).toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = false;

        int id = item.getItemId();
        // Logout clears the stored token, opens login and finishes this screen, so Back does not
        // return to help.
        if (id == R.id.action_logout) {
            MainApplication app = (MainApplication) getApplication();
            app.clearToken();

            Intent openLoginIntent = new Intent(this, LoginActivity.class);
            startActivity(openLoginIntent);
            finish();
            handled = true;
        } else if (id == R.id.action_change_password) {
            // Change password opens on top of help, leaving help in the back stack.
            Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
            startActivity(changePasswordIntent);
            handled = true;
        }

        // Any other item, Up included, goes to the superclass's handling.
        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
