/*
 * Blanks the screen while something is near the proximity sensor, using a proximity screen-off
 * wake lock, and restores it when the object moves away. Callers chain
 * getInstance().with(context).activate(). deactivate unregisters the listener and releases the
 * lock. deactivate relies on activate having run, since the managers are fetched there.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximitySensor implements SensorEventListener {
    public static final String TAG = "ProximitySensor";
    public Context context;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;


    public static ProximitySensor getInstance() {
        return new ProximitySensor();
    }

    public ProximitySensor with(Context context) {
        this.context = context;
        return this;
    }

    public void activate() {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // From here on, onSensorChanged receives readings until deactivate unregisters.
        mSensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void deactivate() {
        // Before activate, mSensorManager is still null, so this call must follow activate.
        mSensorManager.unregisterListener(this);
        deactivateProximity();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading from -4 to 4 counts as near. For example, 0 acquires the lock, while 5
            // releases it.
            if (event.values[0] >= -4 && event.values[0] <= 4) {
                // Near
                activateProximity();
            } else {
                deactivateProximity();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void activateProximity() {
        // Created once and reused for every later near reading.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity:InCall");
        }
        // The isHeld check avoids stacking acquires, because wake locks are reference-counted by
        // default and each acquire would need its own release.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void deactivateProximity() {
        // Also runs from deactivate, where the lock may never have been created.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

}
