/*
 * Changes the signed-in account's password. onCreate sends a user without a token to login and
 * keeps the submit button disabled until both new-password fields have text. On click, the new and
 * confirmation fields must match before a ChangePasswordRequest goes to the account API behind a
 * progress dialog. A positive result saves a new LoggedInUser built from response headers and the
 * returned password, then swaps the form for a message box. Any failure clears all three fields
 * and shows an error.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdadex.busapp.auth.LoggedInUser;
import com.ixdadex.busapp.rest.models.AccountRep;
import com.ixdadex.busapp.rest.models.ChangePasswordRequest;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.task.ResponseCallback;

import okhttp3.Headers;
import retrofit2.Call;

public class ChangePasswordActivity extends ActionBarActivity {

    /**
     * The token is cleared before login opens, so the login screen starts signed out. Finishing
     * keeps Back from returning here.
     */
    private void logoutAndOpenLogin() {
        MainApplication app = (MainApplication) getApplication();
        app.clearToken();

        Intent openLoginIntent = new Intent(this, LoginActivity.class);
        startActivity(openLoginIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication app = (MainApplication) getApplication();

        // finish() does not end onCreate, so the rest of the setup still runs on the finishing
        // activity.
        if (!app.hasToken()) {
            logoutAndOpenLogin();
        }

        final EditText currentPasswordEdit = (EditText) findViewById(R.id.current_password);
        final EditText passwordEdit = (EditText) findViewById(R.id.password);
        final EditText confirmedPasswordEdit = (EditText) findViewById(R.id.confirmed_password);
        final Button changePasswordButton = (Button) findViewById(R.id.change_password_btn);
        // The button starts disabled, and only the watcher below or a finished request enables it.
        changePasswordButton.setEnabled(false);
        final TextView errorMessageView = (TextView) findViewById(R.id.error_message);
        final TextView successMessageView = (TextView) findViewById(R.id.success_message);

        TextWatcher passwordConfirmationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button enables when the new and confirmation fields are non-empty. Whether
                // they match is checked on click, and the current-password field plays no part
                // here.
                boolean isValid = passwordEdit.getText().length() > 0 && confirmedPasswordEdit.getText().length() > 0;
                changePasswordButton.setEnabled(isValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // One watcher is attached to both fields, so an edit to either one re-evaluates the
        // button.
        passwordEdit.addTextChangedListener(passwordConfirmationWatcher);
        confirmedPasswordEdit.addTextChangedListener(passwordConfirmationWatcher);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                successMessageView.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.GONE);
                String password = passwordEdit.getText().toString();
                String confirmedPassword = confirmedPasswordEdit.getText().toString();

                // A mismatch stops before any request and puts focus on the new password. The
                // button stays enabled so the user can correct it and retry.
                if (!password.isEmpty() && !password.equals(confirmedPassword)) {
                    errorMessageView.setText("Passwords do not match.");
                    errorMessageView.setVisibility(View.VISIBLE);
                    passwordEdit.requestFocus();
                    return;
                }

                // The button is disabled while the call is pending so a second tap cannot send a
                // duplicate request. Both callbacks re-enable it.
                changePasswordButton.setEnabled(false);

                ChangePasswordRequest request = new ChangePasswordRequest();
                request.oldPassword = currentPasswordEdit.getText().toString();
                request.newPassword = passwordEdit.getText().toString();
                request.confirmedNewPassword = confirmedPasswordEdit.getText().toString();
                // The account is identified by the stored username.
                request.accountId = app.getUsername();
                Call<AccountRep> call = app.getAccountApi().changePassword(request);
                final ProgressDialog progressDialog = ProgressDialog.show(ChangePasswordActivity.this, null, "Changing password...");
                ApiCallTask<AccountRep> callTask = new ApiCallTask<AccountRep>(ChangePasswordActivity.this, app, call);
                callTask.setResponseCallback(new ResponseCallback<AccountRep>() {
                    @Override
                    public void onSuccess(AccountRep rep, Headers headers) {
                        progressDialog.dismiss();
                        // Success needs both a body and isResult() returning true. A reply with a
                        // false result takes the failure path, without an exception.
                        if (rep != null && rep.isResult()) {
                            // OkHttp's Headers.get ignores case and returns null for a missing
                            // header. A missing header leaves null in the saved user.
                            String userId = headers.get("Userid");
                            String username = headers.get("username");
                            String locationId = headers.get("Locationid");

                            // The saved password comes from the response, not from the text the
                            // user typed.
                            LoggedInUser newUserModel = new LoggedInUser(userId, username, rep.getPassword(), locationId);
                            app.saveLoggedInUser(newUserModel);

                            successMessageView.setText("Password is successfully changed.");
                            successMessageView.setVisibility(View.VISIBLE);
                            errorMessageView.setVisibility(View.GONE);
                            currentPasswordEdit.setText("");
                            passwordEdit.setText("");
                            confirmedPasswordEdit.setText("");
                            changePasswordButton.setEnabled(true);
                            // After success the form is hidden, so the re-enabled button and
                            // cleared fields are out of view until the layout changes.
                            ChangePasswordActivity.this.findViewById(R.id.password_change_form).setVisibility(View.GONE);
                            ChangePasswordActivity.this.findViewById(R.id.message_box).setVisibility(View.VISIBLE);

                        } else {
                            currentPasswordEdit.setText("");
                            passwordEdit.setText("");
                            confirmedPasswordEdit.setText("");
                            errorMessageView.setText("Change password failed.");
                            errorMessageView.setVisibility(View.VISIBLE);
                            changePasswordButton.setEnabled(true);
                            successMessageView.setVisibility(View.GONE);
                        }

                        currentPasswordEdit.requestFocus();
                    }

                    @Override
                    public void onError(Exception exception) {
                        // The progress dialog is dismissed first on both paths, so it never stays
                        // on screen after a reply.
                        progressDialog.dismiss();
                        changePasswordButton.setEnabled(true);
                        currentPasswordEdit.setText("");
                        passwordEdit.setText("");
                        confirmedPasswordEdit.setText("");
                        errorMessageView.setText("Change password failed.");
                        errorMessageView.setVisibility(View.VISIBLE);
                        successMessageView.setVisibility(View.GONE);

                        currentPasswordEdit.requestFocus();
                    }
                });
                callTask.execute();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hide menu items for this activity.
        return true;
    }
}
