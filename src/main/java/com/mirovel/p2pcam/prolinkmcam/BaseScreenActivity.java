/*
 * Locks the screen to landscape or portrait on request, then uses orientation listeners to give
 * rotation back to the sensor once the device is physically turned to match. screenSensorConsole
 * must run first, because goFullScreen and goSmall use the listeners it creates. stopSensor
 * disables both listeners and drops them.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;

public class BaseScreenActivity extends AppCompatActivity {

    OrientationEventListener landscapeSensor;
    OrientationEventListener portraitSensor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void screenSensorConsole(){
        //offer landScape rotation .
        landscapeSensor = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Matches angles strictly between 80 and 100, or between 260 and 280, that is, the
                // device held sideways. For example, 85 releases the lock and 100 does not.
                if (((orientation < 100) && (orientation > 80)) || ((orientation < 280) && (orientation > 260))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };

        // Both listeners start disabled; goFullScreen or goSmall enables one of them.
        landscapeSensor.disable();

        portraitSensor = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Matches angles within 10 degrees of upright (below 10 or above 350) or of upside
                // down (strictly between 170 and 190).
                if ((orientation < 10) || (orientation > 350) || ((orientation < 190 ) && (orientation > 170))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        portraitSensor.disable();
    }

    public void goFullScreen(){
        portraitSensor.disable();
        landscapeSensor.enable();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void goSmall(){
        portraitSensor.enable();
        landscapeSensor.disable();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Once the listeners are nulled, goFullScreen and goSmall throw until screenSensorConsole runs
     * again.
     */
    public void stopSensor(){
        if (portraitSensor!=null){
            portraitSensor.disable();
            portraitSensor = null;
        }
        if (landscapeSensor  != null){
            landscapeSensor.disable();
            landscapeSensor = null;
        }

    }
}
