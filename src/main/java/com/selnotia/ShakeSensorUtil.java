/*
 * Turns accelerometer readings into shake events that vibrate the phone for 500 ms and call the
 * set ShakeLisenter. The constructor gets the sensor and vibrator services and hands itself to a
 * context implementing AddShakeLisenter; registLisenter then starts sensor events and
 * unregistLisenter stops them. isShakeOk and onSensorChanged share the gravity and lastTime state
 * across events.
 */
package com.selnotia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.Calendar;
import java.util.Random;

/*
 * 处理手机抖动的通用函数
 */
public class ShakeSensorUtil implements SensorEventListener {
	/************************* 插入方法 ***********************/
	public interface  ShakeLisenter{
		public void shakeNow();
	}
	
	public interface AddShakeLisenter{
		public void addShakeLisenter(ShakeSensorUtil ssu);
	}
	
	public static String tag = "ShakeSensorUtil-Tag";
	Context context = null;
	Random random = new Random();
	ShakeLisenter shakeLisenter = null;
	
	public ShakeSensorUtil(Context context) {
		super();
		this.context = context;
		
		if( this.context != null ){
			if( context instanceof AddShakeLisenter ){
				AddShakeLisenter al = (AddShakeLisenter)context;
				al.addShakeLisenter(this);
			}
			
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public void registLisenter(){
		try {
			// Gyroscope events arrive too, but onSensorChanged acts only on the accelerometer.
			sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), // 加速度感应器 
				SensorManager.SENSOR_DELAY_GAME); 
			sensorManager.registerListener(this, 
					sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), // 陀螺仪 
					SensorManager.SENSOR_DELAY_NORMAL); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setShakeLisenter(ShakeLisenter shakeLisenter) {
		this.shakeLisenter = shakeLisenter;
	}

	public void unregistLisenter(){
		sensorManager.unregisterListener(this);
	}

	// ***************** 以下是重要逻辑 *************/
	static final int SENSOR_SHAKE = 20; 

	SensorManager sensorManager; // 感应器管理器
	Vibrator vibrator;

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	/**
	 * Low-pass gravity estimate, kept across events and starting at zero.
	 */
	float[] gravity = new float[] { 0, 0, 0 }; 

	long lastTime =0;
	@Override
	public void onSensorChanged(SensorEvent sensorevent) {
		if( sensorevent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ){
			long nowTime = Calendar.getInstance().getTimeInMillis();
			boolean isOk = isShakeOk(sensorevent.values);
			// Two strong readings 150 to 500 ms apart make a shake: a strong reading at 1000 ms
			// sets lastTime, and one at 1300 ms (gap 300) fires. lastTime then resets to 0, so the
			// next strong reading starts a new pair.
			if( isOk && (nowTime - lastTime) <=500 && (nowTime - lastTime) >= 150){
				vibrator.vibrate(500);
				if( shakeLisenter != null ){
					shakeLisenter.shakeNow();
				}
				isOk = false;
				lastTime = 0;
			}
			
			// A strong reading less than 150 ms after the last one is ignored; one more than 500
			// ms later becomes the new start of a pair.
			if( isOk && (nowTime - lastTime) >= 150 ){
				lastTime = nowTime;
			}
			
		}

	}
	
	/**
	 * Keeps 80% of the old gravity, subtracts the new estimate and compares the remaining
	 * magnitude with 20. With gravity z at 9.8 and a reading of 35, gravity becomes 14.84 and the
	 * remainder of 20.16 passes.
	 */
	boolean isShakeOk(float[] values){
		float [] acceleration = new float[3];
		float alpha = (float) 0.8; 
		
		gravity[0] = alpha * gravity[0] + (1 - alpha) * values[0]; 
		gravity[1] = alpha * gravity[1] + (1 - alpha) * values[1]; 
		gravity[2] = alpha * gravity[2] + (1 - alpha) * values[2]; 
			
		
		acceleration[0] = values[0] - gravity[0]; 
		acceleration[1] = values[1] - gravity[1]; 
		acceleration[2] = values[2] - gravity[2]; 
		
		double strength = Math.sqrt((acceleration[0] * acceleration[0]) 
				+ (acceleration[1] * acceleration[1]) + (acceleration[2] * acceleration[2]));
		
		if(strength >= SENSOR_SHAKE){
			return true;
		}else{
			return false;
		}
	}
}
