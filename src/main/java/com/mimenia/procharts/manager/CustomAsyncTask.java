/*
 * Deletes nine chart working directories one after another on a background thread, then calls the
 * listener on the main thread. The listener must be non-null, since onPostExecute calls it
 * unchecked.
 */
package com.mimenia.procharts.manager;

import android.os.AsyncTask;

import com.mimenia.procharts.utils.Utils;

public class CustomAsyncTask extends AsyncTask<Object, Object, Object> {

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    private OnTaskCompleted listener;


    public CustomAsyncTask(OnTaskCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Each name is handed to Utils.removeWorkingDirectory in turn; nothing is returned, so
        // null is passed on to onPostExecute.
        Utils.removeWorkingDirectory("NOAA_ENC");
        Utils.removeWorkingDirectory("NOAA_RNC");
        Utils.removeWorkingDirectory("GLOBAL");
        Utils.removeWorkingDirectory("ARMY_CORPS_OF_ENGINNEERS");
        Utils.removeWorkingDirectory("MINEAPOLIS_AREA");
        Utils.removeWorkingDirectory("OPENSTREET_MAP");
        Utils.removeWorkingDirectory("TERRAIN");
        Utils.removeWorkingDirectory("USGS_TOPO");
        Utils.removeWorkingDirectory("BRAZIL");

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the main thread only after every removal above has returned.
        listener.onTaskCompleted();
    }
}
