/*
 * Login screen that prefills email and password when the remember flag is stored, and signs in
 * through ApiManager on the login tap. On success it either saves or clears the remembered
 * credentials, then opens MainActivity and finishes. It also links to account creation and
 * password reset, and calls GPSTracker at startup. The REMEMBER key is also written by
 * CreateAccountActivity, which sets it false after its own sign-in.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiListener {

    EditText emailEditText;
    EditText passwordEditText;
    Switch rememberSwitch;

    int REQUEST_CODE = 112;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GPSTracker.getInstance(this).canGetLocation();
        initUI();
    }

    private void initUI() {
        emailEditText = findViewById(R.id.edt_email);
        passwordEditText = findViewById(R.id.edt_password);
        rememberSwitch = findViewById(R.id.sw_remember);
        // The switch starts off. configureFields runs last in initUI because it needs the fields
        // already looked up, and it turns the switch on only when REMEMBER was saved as true.
        rememberSwitch.setChecked(false);

        findViewById(R.id.rl_content).setOnClickListener(this);
        findViewById(R.id.txv_create_account).setOnClickListener(this);
        findViewById(R.id.txv_login).setOnClickListener(this);
        findViewById(R.id.txv_forgot_password).setOnClickListener(this);

        configureFields();
    }


    private void configureFields() {
        // The default values mean a first launch shows empty fields and the switch off.
        if (DataManager.getInstance(getApplicationContext()).getValue("REMEMBER", false)) {
            rememberSwitch.setChecked(true);
            emailEditText.setText(DataManager.getInstance(getApplicationContext()).getValue("REMEMBER_EMAIL", ""));
            passwordEditText.setText(DataManager.getInstance(getApplicationContext()).getValue("REMEMBER_PASSWORD", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_content:
                UIUtility.hideSoftKeyboard(this);
                break;
            case R.id.txv_create_account:
                startActivity(new Intent(this, CreateAccountActivity.class));
                break;
            case R.id.txv_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.txv_login:
                UIManager.getInstance().showHud(this);
                // The HUD stays up until successCallback or errorCallback dismisses it.
                ApiManager.getInstance(this).signIn(emailEditText.getText().toString(), passwordEditText.getText().toString(), this);
                break;
        }
    }

    @Override
    public void successCallback(JSONObject message) {
        UIManager.getInstance().dismissHud();
        // The switch state at the moment of success decides what is stored. When on, the current
        // field text is saved for the next launch. When off, the flag and the fields are cleared;
        // the old REMEMBER_EMAIL and REMEMBER_PASSWORD values stay in storage but are not read
        // while REMEMBER is false.
        if(rememberSwitch.isChecked()) {
            DataManager.getInstance(getApplicationContext()).put("REMEMBER", true);
            DataManager.getInstance(getApplicationContext()).put("REMEMBER_EMAIL", emailEditText.getText().toString());
            DataManager.getInstance(getApplicationContext()).put("REMEMBER_PASSWORD", passwordEditText.getText().toString());
        }else{
            DataManager.getInstance(this).put("REMEMBER", false);
            this.emailEditText.setText("");
            this.passwordEditText.setText("");
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void successCallback(String message) {
    }

    /**
     * On failure the screen and the typed credentials remain, so the user can retry.
     */
    @Override
    public void errorCallback(String message) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

  }
