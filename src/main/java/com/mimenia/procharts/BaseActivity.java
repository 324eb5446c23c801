/*
 * Base activity that handles runtime permission results for its subclasses, such as the login and
 * forgot-password screens. When request 123 comes back granted, it asks the shared GPSTracker for
 * a location.
 */
package com.mimenia.procharts;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenia.procharts.manager.GPSTracker;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the first entry of grantResults is checked. An empty array skips the location
        // fetch, and so does a denial.
        if(requestCode == 123){
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                GPSTracker.getInstance(BaseActivity.this).getLocation();
            }
        }
        if(requestCode == MainActivity.REQUEST_CODE){
            if(grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }
}
