/*
 * Lists saved track bundles from the app database and offers a dialog for each row to delete the
 * bundle with its tracks, rename it, or choose whether it is the bundle shown on screen. Database
 * reads and writes run on a background thread through AsyncTask.execute. Their results are posted
 * to the main looper before the TrackAdapter is touched, because list views may only be changed on
 * the UI thread. Which bundle is displayed is held in the TrackManager singleton as isDisplayTrack
 * plus displayTrackBundle, and this screen both reads and writes them. trackBundles is the
 * adapter's data and also the source for row positions, so it is replaced as a whole after each
 * reload.
 */
package com.mimenia.procharts.fragments.track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.TrackAdapter;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;

import java.util.ArrayList;
import java.util.List;

public class TracksFragment extends Fragment {
    TrackAdapter adapter;
    List<TrackBundle> trackBundles = new ArrayList<>();
    MainActivity mActivity;
    ListView listView;
    /**
     * These are default entries only; every row click replaces this array with a four-entry menu
     * before the dialog is built, and the switch below indexes those four entries.
     */
    String[] options = new String[]{"Delete", "Display on Screen", "Cancel"};

    public TracksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);
        // The adapter starts on the empty list so the ListView can be bound at once; configureData
        // hands it the loaded bundles later.
        adapter = new TrackAdapter(trackBundles, this);
        initUI(view);
        configureData();

        return view;
    }

    private void configureData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the query result replaces the field, and the new
                // list reaches the adapter only inside the main-thread post below.
                trackBundles = AppDatabase.getInstance(getActivity()).trackBundleDao().getTrackBundleList();
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTrackBundles(trackBundles);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_tracks);

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The dialog title is the clicked row's displayed label, read from that row's
                // view.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                TextView textView = view.findViewById(R.id.txv_track_detail);
                builder.setTitle(textView.getText().toString());
                // The third entry reads "Remove from Screen" only when a track is displayed and
                // its bundle id equals this row's id; otherwise it offers to display this bundle.
                // Case 2 below repeats the same test to pick the action.
                if(TrackManager.getInstance().isDisplayTrack){
                    if(TrackManager.getInstance().displayTrackBundle.id == trackBundles.get(pos).id){
                        options = new String[]{"Delete", "Rename Track", "Remove from Screen", "Cancel"};
                    }
                    else {
                        options = new String[]{"Delete", "Rename Track", "Display on Screen", "Cancel"};
                    }
                }
                else {
                    options = new String[]{"Delete", "Rename Track", "Display on Screen", "Cancel"};
                }

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which){
                            case 0:
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // trackIds holds the bundle's track ids as one
                                        // comma-separated string, so "4,9,12" gives three lookups;
                                        // every piece must parse as an int or Integer.parseInt
                                        // throws. A lookup that finds nothing is skipped, so a
                                        // missing track does not stop the bundle from being
                                        // deleted.
                                        String[] ids = trackBundles.get(pos).trackIds.split(",");
                                        for(int i = 0; i < ids.length; i++){
                                            String trackId = ids[i];
                                            List<Track> found = AppDatabase.getInstance(getActivity()).trackDao().getTrackById(Integer.parseInt(trackId));
                                            Track track = found.isEmpty() ? null : found.get(0);
                                            if(track != null){
                                                AppDatabase.getInstance(getActivity()).trackDao().deleteTrack(track);
                                            }
                                        }

                                        // The bundle is deleted after its tracks, and the list is
                                        // then queried again rather than edited in place, so row
                                        // positions match the database.
                                        AppDatabase.getInstance(getActivity()).trackBundleDao().deleteTrackBundle(trackBundles.get(pos));
                                        trackBundles = AppDatabase.getInstance(getActivity()).trackBundleDao().getTrackBundleList();
                                        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Deleting any bundle also clears the on-screen
                                                // track selection in TrackManager.
                                                TrackManager.getInstance().displayTrackBundle = null;
                                                TrackManager.getInstance().isDisplayTrack = false;
                                                adapter.setTrackBundles(trackBundles);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                });
                                break;
                            case 1:
                                EditText input = new EditText(getActivity());
                                input.setInputType(InputType.TYPE_CLASS_TEXT);
                                // Asks the adapter for a fresh row view for this position only to
                                // read its current label, which fills the rename box.
                                View v = adapter.getView(pos, null, null);
                                TextView textView = v.findViewById(R.id.txv_track_detail);
                                input.setText(textView.getText().toString());
                                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.main_nav_color));
                                // setBackgroundTintList exists only from API 21, so older devices
                                // keep the default tint on the input.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    input.setBackgroundTintList(colorStateList);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(input);
                                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The new name is set on the in-memory bundle and
                                                // then saved to the database; afterwards the adapter
                                                // is only notified, not given a new list.
                                                trackBundles.get(pos).name = input.getText().toString();
                                                AppDatabase.getInstance(getActivity()).trackBundleDao().updateTrackBundle(trackBundles.get(pos));
                                                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });

                                            }
                                        });

                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                                break;
                            case 2:
                                if(TrackManager.getInstance().isDisplayTrack){
                                    // Choosing the displayed bundle again turns display off, and
                                    // choosing another bundle replaces it, so at most one bundle
                                    // is marked for display at a time.
                                    if(TrackManager.getInstance().displayTrackBundle.id == trackBundles.get(pos).id){
                                        TrackManager.getInstance().displayTrackBundle = null;
                                        TrackManager.getInstance().isDisplayTrack = false;
                                    }
                                    else {
                                        TrackManager.getInstance().displayTrackBundle = trackBundles.get(pos);
                                        TrackManager.getInstance().isDisplayTrack = true;
                                    }
                                }
                                else {
                                    TrackManager.getInstance().displayTrackBundle = trackBundles.get(pos);
                                    TrackManager.getInstance().isDisplayTrack = true;
                                }
                                // Goes back one step on the navigation back stack once the
                                // selection is stored.
                                mActivity.navController.popBackStack();
                                break;
                            case 3:
                                // Index 3 is "Cancel", the last entry in each four-entry menu
                                // built above.
                                dialogInterface.dismiss();
                                break;
                        }

                    }
                });
                builder.show();


            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be MainActivity or this cast throws; mActivity supplies the navController
        // the menu uses.
        mActivity = (MainActivity) context;
    }

}
