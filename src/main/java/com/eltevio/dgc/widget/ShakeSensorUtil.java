/*
 * Detects shakes from accelerometer readings and reports each one by vibrating and calling a
 * ShakeLisenter. The constructor fetches the sensor and vibrator services. When the context
 * implements AddShakeLisenter, the constructor also hands this object to it. registLisenter starts
 * event delivery and unregistLisenter stops it. isShakeOk high-pass filters each accelerometer
 * event, and a shake fires only when two strong readings arrive 150 to 500 ms apart.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.Calendar;
import java.util.Random;

/*
摇晃感应
 */
public class ShakeSensorUtil implements SensorEventListener {
    static final int SENSOR_SHAKE = 20;
    public static String tag = "ShakeSensorUtil-Tag";

    public interface ShakeLisenter {
        void shakeNow();
    }

    Context context = null;
    Random r = new Random();
    ShakeLisenter shakeLisenter = null;
    SensorManager sensorManager;
    Vibrator vibrator;

    public interface AddShakeLisenter {
        void addShakeLisenter(ShakeSensorUtil shackUtil);
    }

    public ShakeSensorUtil(Context c) {
        context = c;
        if (c != null) {
            if (c instanceof AddShakeLisenter) {
                ((AddShakeLisenter) c).addShakeLisenter(this);
            }

            sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Exceptions, such as the one from a null sensorManager when the object was built with a null
     * context, are printed and swallowed.
     */
    public void registLisenter() {
        try {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setShakeLisenter(ShakeLisenter l) {
        shakeLisenter = l;
    }

    public void unregistLisenter() {
        sensorManager.unregisterListener(this);
    }


    /**
     * Time in ms of the last strong reading, where 0 means none is pending.
     */
    long lastTime = 0;

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long nowTime = Calendar.getInstance().getTimeInMillis();
            boolean okShake = isShakeOk(event.values);
            // A strong reading at 1000 ms after one at 700 ms (a 300 ms gap) fires. Gaps under 150
            // ms are treated as part of the same jolt. Over 500 ms, the reading only becomes the
            // new start.
            if (okShake && (((nowTime - lastTime) <= 500) && ((nowTime - lastTime) >= 150))) {
                vibrator.vibrate(500);
                if (shakeLisenter != null) {
                    shakeLisenter.shakeNow();
                }
                // Clearing both values stops the reading that fired from also starting the next
                // pair.
                lastTime = 0;
                okShake = false;
            }

            if (okShake && (nowTime - lastTime) >= 150) {
                lastTime = nowTime;
            }
        }
    }

    /**
     * A running gravity estimate kept across events. It starts at zero, so early readings count
     * most of gravity as motion: a first reading of 9.8 on z at rest leaves 7.84, still under 20.
     */
    float[] gravity = {0, 0, 0};

    boolean isShakeOk(float[] values) {
        float[] linear_acceleration = {0, 0, 0};

        // 低通滤波估算重力分量
        gravity[0] = 0.8F * gravity[0] + (1 - 0.8F) * values[0];
        gravity[1] = 0.8F * gravity[1] + (1 - 0.8F) * values[1];
        gravity[2] = 0.8F * gravity[2] + (1 - 0.8F) * values[2];

        // Subtracting the estimate keeps only the fast change, so holding the phone still or
        // tilting it slowly stays near zero.
        linear_acceleration[0] = values[0] - gravity[0];
        linear_acceleration[1] = values[1] - gravity[1];
        linear_acceleration[2] = values[2] - gravity[2];

        // The magnitude of the remaining acceleration in m/s², compared against SENSOR_SHAKE (20).
        double valueNum = Math.sqrt(linear_acceleration[0] * linear_acceleration[0]
                + linear_acceleration[1] * linear_acceleration[1]
                + linear_acceleration[2] * linear_acceleration[2]);
        if (valueNum >= SENSOR_SHAKE) {
            return true;
        }
        return false;
    }
}
