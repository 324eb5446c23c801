/*
 * Sign-up screen that checks that the two password fields match, creates the account through
 * ApiManager, then signs in with the same credentials and opens MainActivity. Two listeners are
 * chained: an anonymous one handles the create-account reply and starts sign-in, and the activity
 * itself receives the sign-in reply. The HUD shown on the create tap stays up across both calls
 * and is dismissed by whichever callback ends the flow.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, ApiListener {

    EditText emailEditText;
    EditText passwordEditText;
    EditText confirmEditText;
    EditText displayEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        emailEditText = findViewById(R.id.edt_email);
        passwordEditText = findViewById(R.id.edt_password);
        confirmEditText = findViewById(R.id.edt_confirm_password);
        displayEditText = findViewById(R.id.edt_displayname);

        findViewById(R.id.txv_create_account).setOnClickListener(this);
        findViewById(R.id.txv_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_create_account:
                // Only equality is checked here, so an empty password with an empty confirmation
                // still goes on to the server.
                if (!passwordEditText.getText().toString().equals(confirmEditText.getText().toString())) {
                    Toast.makeText(this, "Password not match.", Toast.LENGTH_LONG).show();
                    return;
                }

                UIManager.getInstance().showHud(this);
                // The create step continues to sign-in only through its string success callback;
                // its JSON success callback does nothing.
                ApiManager.getInstance(this).createAccount(emailEditText.getText().toString(), passwordEditText.getText().toString(), new ApiListener() {
                    @Override
                    public void successCallback(String message) {
                        // account created, sign in with the same credentials
                        ApiManager.getInstance(CreateAccountActivity.this).signIn(emailEditText.getText().toString(), passwordEditText.getText().toString(), CreateAccountActivity.this);
                    }

                    @Override
                    public void successCallback(JSONObject message) {

                    }

                    @Override
                    public void errorCallback(String message) {
                        UIManager.getInstance().dismissHud();
                        Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.txv_dismiss:
                finish();
                break;
        }
    }

    /**
     * Sign-in succeeded. Setting REMEMBER to false means the login screen will not prefill stored
     * credentials next time, and finish removes this screen before MainActivity is shown.
     */
    @Override
    public void successCallback(JSONObject message) {
        UIManager.getInstance().dismissHud();
        DataManager.getInstance(this).put("REMEMBER", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void successCallback(String message) {
    }

    /**
     * Reached only for sign-in errors, since create-account errors go to the anonymous listener,
     * which dismisses the HUD and shows the message the same way.
     */
    @Override
    public void errorCallback(String message) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
    }
}
