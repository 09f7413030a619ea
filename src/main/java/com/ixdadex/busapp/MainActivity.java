/*
 * Serves as the home screen after sign-in. Five text views open the search, bookings, outstanding
 * bookings, invoices and help screens, and the action bar menu handles logout, password change,
 * font settings and account settings. Account settings open only after the user re-enters the
 * password saved for the last logged-in user. The activity registers itself with MainApplication
 * as the locale listener. A locale change only sets pendingRefresh, and the next onResume
 * recreates the activity so its views load strings for the new locale.
 */
package com.ixdadex.busapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.auth.LoggedInUser;
import com.ixdadex.busapp.tatlann.R;

import java.util.Locale;

public class MainActivity extends ActionBarActivity {

    /**
     * Set by the locale listener and cleared in onResume once a recreate has been posted.
     */
    boolean pendingRefresh = false;

    public void showPasswordDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the builder attaches it as the dialog's content.
        final View dialogView = inflater.inflate(R.layout.dialog_password, null);

        new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed password is compared exactly, case included, with the stored
                        // password of the last logged-in user. A match opens
                        // AccountSettingsActivity and a mismatch shows a short toast.
                        dialog.dismiss();
                        EditText passwordEditText = (EditText) dialogView.findViewById(R.id.password_edit_text);
                        String userPassword = passwordEditText.getText().toString();

                        MainApplication app = (MainApplication) getApplication();
                        LoggedInUser user = app.getLastLoggedInUser();
                        if (user.getPassword().equals(userPassword)) {
                            startActivity(new Intent(MainActivity.this, AccountSettingsActivity.class));
                        } else {
                           Toast.makeText(MainActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel needs no action, because the dialog closes by itself when one of its
                    // buttons is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);

      Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
      setSupportActionBar(toolbar);

      TextView searchBus = (TextView) this.findViewById(R.id.searchBusTextView);
      searchBus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(MainActivity.this, SearchTripActivity.class);
          startActivity(intent);
        }
      });

      TextView bookingsButton = (TextView) this.findViewById(R.id.bookings);
      bookingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(MainActivity.this, MyBookingsActivity.class);
          startActivity(intent);
        }
      });

      TextView settleInvoiceButton = (TextView) this.findViewById(R.id.settleInvoice);
      settleInvoiceButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(MainActivity.this, OutstandingBookingsActivity.class);
          startActivity(intent);
        }
      });

      TextView invoicesButton = (TextView) this.findViewById(R.id.invoices);
      invoicesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(MainActivity.this, InvoicesActivity.class);
          startActivity(intent);
        }
      });

      TextView helpButton = (TextView) this.findViewById(R.id.helpLabel);
      helpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(MainActivity.this, HelpActivity.class);
          startActivity(intent);
        }
      });

        // These log lines read the saved user, so this screen expects a user already saved by the
        // login.
        MainApplication app = (MainApplication) this.getApplication();
        Log.d("MainActivity", "Has token: " + app.hasToken());
        Log.d("MainActivity", "Agent ID: " + app.getLastLoggedInUser().getUserId());
        Log.d("MainActivity", "User: " + app.getLastLoggedInUser().getUsername());

        // MainApplication holds a single locale listener, so the newest MainActivity replaces any
        // earlier one.
        app.setLocaleListener(new LocaleListener() {
            @Override
            public void onLocaleChanged(Locale locale) {
                // The activity is recreated in onResume
                pendingRefresh = true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Logout clears the in-memory token, the saved user and the auto sign-in flag, so
        // LoginActivity shows an empty form and does not sign in again by itself. It then finishes
        // this screen so Back cannot return here.
        if (id == R.id.action_logout) {
            MainApplication app = (MainApplication) this.getApplication();
            app.clearToken();
            app.clearLastLoggedInUser();
            app.setAutoSignIn(false);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.action_change_password) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_font_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_account_settings) {
            showPasswordDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // Posting the recreate with a 1 ms delay lets onResume finish first instead of
            // recreating from inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            }, 1);
            // Cleared at once so one locale change causes exactly one recreate.
            pendingRefresh = false;
        }
    }
}
