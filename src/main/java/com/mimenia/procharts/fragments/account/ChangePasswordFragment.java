/*
 * Lets the user set a new password: both fields must match before the request is sent, together
 * with the stored EMAIL and the current stored PASSWORD. On success the hud closes and the screen
 * pops itself off the navigation back stack half a second later. onClick is the only entry point,
 * and it relies on onAttach having stored the MainActivity for the toast and navigation.
 */
package com.mimenia.procharts.fragments.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    EditText newPasswordEditText;
    EditText confirmPasswordEditText;
    MainActivity mActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.change_password);

        newPasswordEditText = view.findViewById(R.id.edt_new_password);
        confirmPasswordEditText = view.findViewById(R.id.edt_confirm_password);

        view.findViewById(R.id.txv_change_password).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.txv_change_password) {
            UIUtility.hideSoftKeyboard(getActivity());
            // Exact string equality, so two empty fields pass and an empty new password is sent;
            // on mismatch the method returns before the hud or any request.
            if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                Toast.makeText(getActivity(), "Password mismatch", Toast.LENGTH_SHORT).show();
                return;
            }

            UIManager.getInstance().showHud(getActivity());
            // Argument order is the old password from storage, then the new password, then the
            // email.
            ApiManager.getInstance(getActivity()).changePassword(DataManager.getInstance(getActivity()).getValue("PASSWORD", ""), newPasswordEditText.getText().toString(),
                    DataManager.getInstance(getActivity()).getValue("EMAIL", ""), new ApiListener() {
                @Override
                public void successCallback(String response) {
                    UIManager.getInstance().dismissHud();

                    // Only the string success form closes the screen, 500 ms after the hud is
                    // dismissed; the JSON form is ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.navController.popBackStack();
                        }
                    }, 500);
                }

                @Override
                public void successCallback(JSONObject jsonResponse) {
                }

                @Override
                public void errorCallback(String errorMessage) {
                    UIManager.getInstance().dismissHud();

                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires a MainActivity host; its navController is used on success.
        mActivity = (MainActivity) context;
    }
}
