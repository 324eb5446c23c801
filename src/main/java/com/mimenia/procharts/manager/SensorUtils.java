/*
 * Keeps the latest accelerometer and magnetometer vectors and, on each reading that yields a
 * rotation matrix, updates mAzimuth to a whole degree in 0..359 and logs it. getInstance keeps one
 * shared object built from the first Context. startSensor registers that object for both sensors
 * at the normal rate, and stopSensor unregisters it. The overloads that take a MainFragment also
 * register or unregister that fragment for the same two sensors. Callers read the public mAzimuth
 * field.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.mimenia.procharts.fragments.map.MainFragment;
import com.mimenia.procharts.utils.Rolling;

/**
 * Derives a compass azimuth from accelerometer and magnetometer readings, averaged over the last
 * 15 samples as a direction (through the mean sine and cosine) before it is published.
 */
public class SensorUtils implements SensorEventListener{
    /**
     * Unlike the other managers, getInstance here is not synchronized; the first context passed is
     * kept and later ones are ignored.
     */
    private static SensorUtils instance ;
    private SensorManager sensorManager ;
    /**
     * Stays 0 until the first reading that yields a rotation matrix.
     */
    public int mAzimuth= 0;
    private Rolling sinRolling, cosRolling;

    /**
     * Both vectors start at zero; until each sensor has reported once, getRotationMatrix sees a
     * zero vector, returns false, and no azimuth is computed.
     */
    float[] gData = new float[3]; // accelerometer
    float[] mData = new float[3]; // magnetometer
    /**
     * rMat receives the 3x3 rotation matrix and iMat the inclination matrix; orientation receives
     * azimuth, pitch and roll in radians.
     */
    float[] rMat = new float[9];
    float[] iMat = new float[9];
    float[] orientation = new float[3];

    private Context mContext;


    public SensorUtils(Context context){
        mContext = context;
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Both windows get exactly one value per accepted reading, so their averages always cover
        // the same angles.
        sinRolling = new Rolling(15);
        cosRolling = new Rolling(15);
    }

    public static SensorUtils getInstance(Context context) {
        if(instance == null)
            instance = new SensorUtils(context);
        return instance ;
    }

    public void startSensor() {

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void startSensor(MainFragment fragment){

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);

        // The fragment is registered as a SensorEventListener in its own right and receives the
        // raw events directly, separately from this object.
        sensorManager.registerListener(fragment,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(fragment,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopSensor() {
        // Unregisters this listener from every sensor it was registered for in a single call.
        sensorManager.unregisterListener(this);
    }
    public void stopSensor(MainFragment fragment) {
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(fragment);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();

        switch (type){
            case Sensor.TYPE_ACCELEROMETER:
                // clone() copies the readings, since the framework may reuse the event's values
                // array for later events.
                gData = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mData = event.values.clone();
                break;
            // Any other sensor type returns here without touching the averages.
            default: return;
        }

        if(SensorManager.getRotationMatrix(rMat, iMat, gData, mData)){

            // Element 0 of the orientation is the azimuth in radians, within -π..π, which is what
            // the sine and cosine averages below are built from.
            float angle = SensorManager.getOrientation(rMat , orientation)[0];
            sinRolling.add(Math.sin(angle));
            cosRolling.add(Math.cos(angle));
            // Angles wrap at ±180, so their plain mean is wrong there (179 and -179 would give 0).
            // The mean sine and cosine give the mean direction instead, through atan2 in
            // -180..180. The cast truncates toward zero, and adding 360 before % keeps the result
            // non-negative: -90.7 becomes -90, then 270.
            mAzimuth = ((int) Math.toDegrees(Math.atan2(sinRolling.getAverage(), cosRolling.getAverage())) + 360) % 360;

            Log.i("Azimuth -- ", Integer.toString(mAzimuth));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
