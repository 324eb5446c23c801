/*
 * Password-reset screen that sends the typed email to ApiManager.forgotPassword while a HUD is
 * shown. On success it shows a confirmation toast and closes itself one second later; on error it
 * shows the message and stays open. Tapping the background layout hides the soft keyboard.
 */
package com.mimenia.procharts;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, ApiListener {

    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailEditText = findViewById(R.id.edt_email);
        findViewById(R.id.ll_content).setOnClickListener(this);
        findViewById(R.id.txv_dismiss).setOnClickListener(this);
        findViewById(R.id.txv_send_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_content:
                UIUtility.hideSoftKeyboard(this);
                break;
            case R.id.txv_dismiss:
                finish();
                break;
            case R.id.txv_send_password:
                UIManager.getInstance().showHud(this);
                // The email is not checked locally, so an empty field is sent as is.
                ApiManager.getInstance(this).forgotPassword(emailEditText.getText().toString(), this);
                break;
        }
    }

    @Override
    public void successCallback(JSONObject message) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(this, R.string.send_passoword_message, Toast.LENGTH_SHORT).show();
        // The 1000 ms delay keeps the toast on screen briefly before finish closes the activity.
        // The no-argument Handler posts to the looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void successCallback(String message) {
    }

    @Override
    public void errorCallback(String message) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
