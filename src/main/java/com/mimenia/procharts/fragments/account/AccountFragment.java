/*
 * Shows the signed-in user's profile and subscription state and offers account actions: refresh,
 * rename, password change, logout, subscription purchase, and copying waypoints between the local
 * database and the server. Everything displayed comes from the "MY_PROFILE" value in DataManager;
 * configureUI renders it and runs again after a refresh, while a rename writes the new name back
 * to that value. All buttons route through onClick, which builds a fresh dialog per tap. The
 * billing client is set up in onCreateView and released in onDestroy, and onAttach stores the
 * MainActivity before onCreateView needs it.
 */
package com.mimenia.procharts.fragments.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.LoginActivity;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.PoiManager;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Subscription;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener {
    MainActivity mActivity;
    TextView profileTextView;
    LinearLayout expireLayout;
    TextView subscriptionStatusTextView;
    TextView subscriptionExpireTextView;
    /**
     * Replaced on every click, so the title, view and buttons of an earlier dialog do not carry
     * into the next one.
     */
    AlertDialog.Builder builder;

    public static AccountFragment newInstance(String param1, String param2) {
        return new AccountFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // mActivity is already set here because onAttach runs before onCreateView; the matching
        // release is in onDestroy.
        BillingManager.getInstance().setupBillingclient(mActivity);

        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().removeCustomActionBar();
        UIManager.getInstance().configureActionBar(false, R.string.title_account);

        view.findViewById(R.id.btn_refresh_account).setOnClickListener(this);
        view.findViewById(R.id.change_password).setOnClickListener(this);
        view.findViewById(R.id.update_display_name).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.btn_monthly_subscription).setOnClickListener(this);
        view.findViewById(R.id.btn_annual_subscription).setOnClickListener(this);
        view.findViewById(R.id.btn_sync_waypoints).setOnClickListener(this);
        view.findViewById(R.id.btn_deletewaypoints_device).setOnClickListener(this);
        view.findViewById(R.id.btn_deletewaypoints_server).setOnClickListener(this);

        profileTextView = view.findViewById(R.id.txv_profile);
        expireLayout = view.findViewById(R.id.ll_expiredate);
        subscriptionStatusTextView = view.findViewById(R.id.txv_subscription_status);
        subscriptionExpireTextView = view.findViewById(R.id.txv_subscription_expire_date);

        //For token
        User myProfile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        // The stored profile, or an empty User when none is stored, supplies the email and the
        // numeric id, sent as its decimal string.
        ApiManager.getInstance(getActivity()).getToken(myProfile.email, Integer.toString(myProfile.id));

        // Must follow the view lookups above, since configureUI writes into those views.
        configureUI();
    }

    /**
     * Signs in again with the stored EMAIL and PASSWORD, empty strings if absent. Only the JSON
     * success form re-renders the screen from MY_PROFILE and dismisses the hud; the string form
     * does nothing, while an error dismisses the hud and shows the message.
     */
    public void refreshAccount() {
        UIManager.getInstance().showHud(getActivity());
        ApiManager.getInstance(getActivity()).signIn(DataManager.getInstance(getActivity()).getValue("EMAIL", ""),
                DataManager.getInstance(getActivity()).getValue("PASSWORD", ""),
                new ApiListener() {
                    @Override
                    public void successCallback(String response) {
                    }

                    @Override
                    public void successCallback(JSONObject jsonResponse) {
                        UIManager.getInstance().dismissHud();
                        configureUI();
                    }

                    @Override
                    public void errorCallback(String errorMessage) {
                        UIManager.getInstance().dismissHud();
                        Toast.makeText(mActivity,errorMessage,Toast.LENGTH_LONG).show();
                    }
                });
    }
    public void onClick(View view) {
        // Read on every click; only the display-name dialog uses it, to prefill the field.
        User myProfile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        builder = new AlertDialog.Builder(getActivity());

        switch (view.getId()) {
            case R.id.btn_annual_subscription:
                BillingManager.getInstance().purchaseAnual(mActivity, this);
                break;
            case R.id.btn_monthly_subscription:
                BillingManager.getInstance().purchaseMonthly(mActivity, this);
                break;
            case R.id.change_password:
                mActivity.navController.navigate(R.id.action_accountFragment_to_changepasswordFragment);
                break;
            case R.id.logout:
                // Logout clears the login flag and resets the shared waypoint, POI and track
                // manager instances, then finishes this activity and opens the login screen.
                DataManager.getInstance(getActivity()).put("IS_LOGIN", false);

                WaypointManager.clearInstance();
                PoiManager.clearInstance();
                TrackManager.clearInstance();

                mActivity.finish();
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
            case R.id.update_display_name: {
                // Prefilled with the current display name; OK sends the edited text to
                // updateDisplayName, while Cancel just closes the dialog.
                final EditText edittext = new EditText(getActivity());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(myProfile.displayName);

                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.main_nav_color));
                // setBackgroundTintList exists only from API 21, so older devices keep the default
                // field tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    edittext.setBackgroundTintList(colorStateList);
                }

                builder.setView(edittext);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDisplayName(edittext.getText().toString());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
                break;
            }
            case R.id.btn_refresh_account:
                refreshAccount();
                break;
            case R.id.btn_deletewaypoints_device:
                // Confirming deletes every local waypoint row on a background thread; the server
                // copy is not touched and nothing on screen is refreshed.
                builder.setTitle(R.string.delete_waypoint);
                View alertView = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView textView = alertView.findViewById(R.id.txv_details);
                textView.setText(R.string.delete_waypoints_device_alert);

                if (alertView.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(alertView);
                }
                builder.setView(alertView);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the full list once, then deletes row by row; with no rows
                                // the loop does nothing.
                                List<Waypoint> waypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();

                                for (int i = 0; i < waypointList.size(); i++) {
                                    Waypoint waypoint = waypointList.get(i);
                                    AppDatabase.getInstance(getActivity()).waypointDao().deleteWaypoint(waypoint);
                                }
                            }
                        });
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                break;
            case R.id.btn_deletewaypoints_server:
                // Confirming asks the server to delete waypoints; the hud stays up until either
                // listener method fires, and both dismiss it.
                builder.setTitle(R.string.delete_waypoint);
                alertView = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                textView = alertView.findViewById(R.id.txv_details);
                textView.setText(R.string.delete_waypoints_server_alert);

                builder.setView(alertView);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIManager.getInstance().showHud(getActivity());
                        ApiManager.getInstance(getActivity()).deleteWaypoints(getActivity(), new ApiManager.S3BucketUploadListner() {
                            @Override
                            public void onUploadCompleted(String imageName) {
                                UIManager.getInstance().dismissHud();
                            }

                            @Override
                            public void onUploadFailed() {
                                UIManager.getInstance().dismissHud();
                            }
                        });
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                break;
            case R.id.btn_sync_waypoints:
                // The dialog content is only created when the dialog is shown, so the row lookups
                // below must follow builder.show().
                builder.setView(R.layout.dialog_sync_waypoint);
                final AlertDialog dialog = builder.show();
                dialog.findViewById(R.id.rl_dialog_upload_waypoint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIManager.getInstance().showHud(mActivity);

                        // The database read runs off the main thread, and the upload call is then
                        // posted back to the main looper with the list that was read.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Waypoint> receivedWaypoints = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiManager.getInstance(getActivity()).uploadWaypoint(mActivity, receivedWaypoints, new ApiManager.S3BucketUploadListner() {
                                            @Override
                                            public void onUploadCompleted(String imageName) {
                                                UIManager.getInstance().dismissHud();
                                            }

                                            @Override
                                            public void onUploadFailed() {
                                                UIManager.getInstance().dismissHud();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        // Runs right after the background task is queued, so the dialog closes
                        // before the read finishes while the hud stays up.
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.rl_dialog_download_waypoint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog first, then fetches; every callback dismisses the
                        // hud, and only the string form is parsed as a JSON array and imported.
                        dialog.dismiss();
                        UIManager.getInstance().showHud(mActivity);
                        ApiManager.getInstance(getActivity()).downloadWaypoint(getActivity(), new ApiListener() {
                            @Override
                            public void successCallback(String response) {
                                UIManager.getInstance().dismissHud();

                                try {
                                    JSONArray waypointArray = new JSONArray(response);
                                    createWaypoints(waypointArray);
                                } catch (JSONException exception) {
                                    // A response that is not a JSON array is only printed; nothing
                                    // is imported.
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void successCallback(JSONObject jsonResponse) {
                                UIManager.getInstance().dismissHud();
                            }

                            @Override
                            public void errorCallback(String errorMessage) {
                                UIManager.getInstance().dismissHud();
                            }
                        });
                    }
                });
                dialog.findViewById(R.id.rl_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Imports downloaded elements as new local waypoints on a background thread. Elements are not
     * matched against existing rows, so each download inserts its elements again. depth, latitude
     * and longitude are required: if one is missing getDouble throws, and the single catch around
     * the loop stops the import, with the earlier elements already inserted.
     */
    private void createWaypoints(final JSONArray waypointArray) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Waypoint> waypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();

                    for (int i = 0; i < waypointArray.length(); i++) {
                        JSONObject waypointObject = waypointArray.getJSONObject(i);

                        // The stored row count is read once, so fallback ids continue after it:
                        // with 3 stored rows, element i = 1 gets id 5.
                        int id = waypointList.size() + i + 1;
                        Waypoint waypoint = new Waypoint();
                        if (!waypointObject.isNull("name")) {
                            waypoint.name = waypointObject.getString("name");
                        } else {
                            // %04d zero-pads to four digits, so id 5 becomes "0005"; larger ids
                            // just get longer.
                            waypoint.name = String.format("%04d", id);
                        }
                        waypoint.depth = (float) waypointObject.getDouble("depth");
                        waypoint.latitude = waypointObject.getDouble("latitude");
                        waypoint.longitude = waypointObject.getDouble("longitude");

                        if (!waypointObject.isNull("note")) {
                            waypoint.note = waypointObject.getString("note");
                        } else {
                            waypoint.note = "";
                        }

                        if (!waypointObject.isNull("icon")) {
                            waypoint.icon = waypointObject.getString("icon");
                        }
                        // Downloaded waypoints always start visible.
                        waypoint.visible = true;

                        if (!waypointObject.isNull("create_date")) {
                            waypoint.create_date = waypointObject.getString("create_date");
                        } else {
                            // A missing date falls back to the current time in month/day/year form
                            // with a 12-hour clock and AM/PM.
                            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                        }

                        if (!waypointObject.isNull("modified_date")) {
                            waypoint.modified_date = waypointObject.getString("modified_date");
                        } else {
                            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                        }

                        AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the stored credentials with the new name. The profile is read before the request; on
     * string success its name is replaced, written back to MY_PROFILE, and the label re-rendered
     * in the same "name (email)" form as configureUI. The JSON success form does nothing, and
     * errors dismiss the hud and show the message.
     */
    private void updateDisplayName(final String displayName) {
        String email = DataManager.getInstance(getActivity()).getValue("EMAIL", "");
        String password = DataManager.getInstance(getActivity()).getValue("PASSWORD", "");

        UIManager.getInstance().showHud(getActivity());
        final User myProfile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        ApiManager.getInstance(getActivity()).updateDisplayName(email, password, displayName, new ApiListener() {
            @Override
            public void successCallback(String result) {
                UIManager.getInstance().dismissHud();
                myProfile.displayName = displayName;
                DataManager.getInstance(getActivity()).put("MY_PROFILE", myProfile);
                profileTextView.setText(myProfile.displayName+" ("+myProfile.email+")");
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

    private void configureUI() {
        User myProfile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        profileTextView.setText(myProfile.displayName+" ("+myProfile.email+")");
        // Placeholder set before the loop; a matching subscription overwrites it, and with none
        // the row is hidden.
        subscriptionExpireTextView.setText(DateUtils.getExpireDate(1.3f));

        boolean isSubscriptionExpired = true;

        if (myProfile.subscriptions.size() != 0) {
            // Only a "PRO HUNT" subscription whose remaining value parses to non-zero counts as
            // active; if several match, the last one's expiry is shown. The && short-circuits, so
            // remaining is parsed only for "PRO HUNT" entries, and a non-numeric value there
            // throws NumberFormatException.
            for (int i = 0 ; i < myProfile.subscriptions.size() ; i++) {
                Subscription subscription = myProfile.subscriptions.get(i);
                if (subscription.description.equals("PRO HUNT") && Float.parseFloat(subscription.remaining) != 0.0f) {
                    isSubscriptionExpired = false;
                    subscriptionExpireTextView.setText(DateUtils.getExpireDate(Float.parseFloat(subscription.remaining)));
                }
            }
        }

        // With no active subscription, the expiry row is hidden and the status reads "Expired".
        if (isSubscriptionExpired) {
            expireLayout.setVisibility(View.GONE);
            subscriptionStatusTextView.setText("Expired");
        } else {
            expireLayout.setVisibility(View.VISIBLE);
            subscriptionStatusTextView.setText("Current");
        }
    }

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires a MainActivity host, whose navController and billing setup rely on it.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setupBillingclient in onCreateView.
        BillingManager.getInstance().releaseBilling();
    }
}
