/*
 * Signs an agent in with email and password. On success it keeps the session token in memory,
 * saves the user with the typed password and opens MainActivity. One text watcher keeps the
 * sign-in button enabled only while both fields have text. The sign-in click runs an ApiCallTask:
 * its progress listener locks the form during the call, and its callback either shows the error
 * text or stores the session. The auto-fill button fills the fields from the saved user, and so
 * does onCreate when auto sign-in is stored; in that case it then triggers the click itself.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdadex.busapp.auth.LoggedInUser;
import com.ixdadex.busapp.rest.api.InvoiceApi;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.tatlann.R;

import okhttp3.Headers;
import retrofit2.Call;

public class LoginActivity extends ActionBarActivity {

  public static String TAG = "LoginActivity";

  /**
   * Finishing removes the login screen, so Back from MainActivity does not return to it.
   */
  final void startMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final MainApplication app = (MainApplication) this.getApplication();

    setContentView(R.layout.activity_login);
    final EditText emailEditText = (EditText) findViewById(R.id.email_edit_text);
    final EditText passwordEditText = (EditText) findViewById(R.id.password_edit_text);
    final Button signInButton = (Button) findViewById(R.id.sign_in_button);
    final CheckBox autoSignInCheckBox = (CheckBox) findViewById(R.id.auto_sign_in);
    final TextView errorMessageTextView = (TextView) findViewById(R.id.error_message);

    TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after either field changes and reads both fields, so the button follows the pair
        // rather than only the edited field.
        if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                !TextUtils.isEmpty(passwordEditText.getText().toString())) {
          signInButton.setEnabled(true);
        } else {
          signInButton.setEnabled(false);
        }
      }
    };
    emailEditText.addTextChangedListener(watcher);
    passwordEditText.addTextChangedListener(watcher);

    final InvoiceApi authService = app.getInvoiceApi();

    signInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clears any message left from an earlier attempt.
        errorMessageTextView.setText("");

        String email = emailEditText.getText().toString();
        String secret = passwordEditText.getText().toString();

        Call<Void> loginCall = authService.signIn(email, secret);

        ApiCallTask<Void> task = new ApiCallTask<>(LoginActivity.this,
                (MainApplication) getApplication(), loginCall);

        // While the call runs, the inputs and the button are disabled so a second request cannot
        // be sent; onFinish turns all three back on.
        task.setProgressListener(new ApiCallTask.ProgressListener() {
          @Override
          public void onStart() {
            emailEditText.setEnabled(false);
            signInButton.setEnabled(false);
            passwordEditText.setEnabled(false);
          }

          @Override
          public void onFinish() {
            emailEditText.setEnabled(true);
            signInButton.setEnabled(true);
            passwordEditText.setEnabled(true);
          }
        });

        task.setCallback(new ApiCallTask.Callback<Void>() {

          @Override
          protected void onError(String errorMessage) {
            // The error text is parsed as HTML before it is displayed.
            errorMessageTextView.setText(Html.fromHtml(errorMessage));
          }

          @Override
          public void onSuccess(Void value) {
            MainApplication app = (MainApplication) getApplication();
            // The session comes back in response headers, read by the names Token, Userid,
            // username and Locationid.
            Headers headers = task.getHeaders();
            app.setToken(headers.get("Token"));
            // The response carries no password, so the typed one is stored with the user for
            // auto-fill, auto sign-in and MainActivity's password check.
            app.saveLoggedInUser(new LoggedInUser(headers.get("Userid"), headers.get("username"), secret, headers.get("Locationid")));
            // A checked box turns auto sign-in on; an unchecked one leaves the stored flag as it
            // was.
            if (autoSignInCheckBox.isChecked()) {
              app.setAutoSignIn(true);
            }
            startMainActivity();
          }
        });

        task.execute();
      }
    });

    Button autoFillCredentialsButton = (Button) this.findViewById(R.id.auto_fill_button);
    autoFillCredentialsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Setting the text also fires the watcher; the explicit check below gives the same result
        // when either saved value is empty.
        LoggedInUser user = app.getLastLoggedInUser();
        if (user != null) {
          emailEditText.setText(user.getUsername());
          passwordEditText.setText(user.getPassword());
          if (TextUtils.isEmpty(emailEditText.getText().toString()) ||
                  TextUtils.isEmpty(passwordEditText.getText().toString())) {
            signInButton.setEnabled(false);
          } else {
            signInButton.setEnabled(true);
          }
        } else {
          // With no saved user, both fields are cleared and sign-in is disabled.
          emailEditText.setText("");
          passwordEditText.setText("");
          signInButton.setEnabled(false);
        }
      }
    });

    // The click listener is registered above, so performClick starts a sign-in with the saved
    // credentials.
    if (app.isAutoSignIn()) {
      LoggedInUser user = app.getLastLoggedInUser();
      if (user != null) {
        emailEditText.setText(user.getUsername());
        passwordEditText.setText(user.getPassword());
        signInButton.performClick();
      }
    }

  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_login, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed and does nothing else.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
