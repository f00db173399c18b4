/*
 * Gives script callers the device accelerometer as a plugin, through single reads and a continuous
 * watch. getCurrentAcceleration answers at once from the axis values held in fields, or from the
 * preferences file when none are held, and registers a listener that removes itself after
 * refreshing both. watchAcceleration stores the success callback and window in fields and
 * registers this object. Its onSensorChanged stores each event and sends it to that callback until
 * clearWatch, clearAll or onDestroy unregisters it. Both paths share the fields and the
 * preferences, so a value left by either is used by the other.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.acceleration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class accelerometer extends InternalPluginBase implements SensorEventListener {

	/**
	 * -1 marks "no reading yet".
	 */
	private float mXAxis = -1,mYAxis = -1,mZAxis = -1;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private String sucFunc;
	private String windowName;
	private Handler mHandler = new Handler();
	/**
	 * Holds the last x, y and z under the keys "x", "y" and "z" in a file named from the class,
	 * here accelerometer_hybrid, so a reading is still there after a restart.
	 */
	private SharedPreferences mSP;
	
	public accelerometer() {
		mSensorManager = (SensorManager) RDCloudApplication.getApp().getSystemService(Context.SENSOR_SERVICE);
		// The default accelerometer is looked up once, and every registerListener call below
		// passes this sensor.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSP = RDCloudApplication.getApp().getSharedPreferences(getClass().getSimpleName()+"_hybrid", Context.MODE_PRIVATE);
	}
	
	@JavascriptFunction
	public void getCurrentAcceleration(String windowName,String[] params){
        // params[0] and params[1] are the success and error callback names; with fewer than two
        // entries the call throws before any listener is registered.
        String sucFunc = params[0];        
        String errFunc = params[1];
		Acceleration acceleration = new Acceleration();
		SensorEventListener listener = new EventListener(sucFunc,errFunc);
		// takes one reading for this and later queries; the listener unregisters itself after it
		mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_UI);
		// fall back to the last stored values
		if(mXAxis == -1){
			mXAxis = mSP.getFloat("x", -1);
			mYAxis = mSP.getFloat("y", -1);
			mZAxis = mSP.getFloat("z", -1);
		}
		// These are the values held at this point; the listener registered above changes them only
		// when its event arrives, so its reading serves later calls.
		acceleration.xAxis = mXAxis;
		acceleration.yAxis = mYAxis;
		acceleration.zAxis = mZAxis;

		String json = "{xAxis : %s, yAxis : %s, zAxis : %s}";
		json = String.format(json, acceleration.xAxis,acceleration.yAxis,acceleration.zAxis);

		// Only "no reading yet" goes to errFunc.
		if (acceleration.xAxis != -1) {
			// json already holds the numbers, so this second format finds no specifiers and passes
			// it through unchanged; for 0.1, 9.8, 0.2 the callback gets {xAxis : 0.1, yAxis : 9.8,
			// zAxis : 0.2}.
			jsonCallBack(getTargetView(windowName), false, sucFunc,
					String.format(json, acceleration.xAxis, acceleration.yAxis,
							acceleration.zAxis));
		} else {
			jsCallback(errFunc, "cannot get acceleration.");
		}
		
	}
	
	@SuppressLint("NewApi")
	@JavascriptFunction
	public void watchAcceleration(String windowName,String[] params){
		try {
			// Kept in fields because onSensorChanged reads them later; a second watch replaces the
			// callback and window of the first.
			sucFunc = params[0];
			String errFunc = params[1];
			this.windowName = windowName;
			
			String optionStr = params[2];
			JSONObject options = new JSONObject(optionStr);
			// A missing or non-integer frequency, like option text that will not parse, throws
			// JSONException and is reported to params[1] below.
			int frequency = options.getInt("frequency");
			
            // From KitKat on, frequency goes straight in as the rate argument of registerListener;
            // older releases ignore it and use SENSOR_DELAY_UI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSensorManager.registerListener(this, mSensor, frequency);
            } else {
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
		} catch (JSONException e) {
			e.printStackTrace();
			jsCallback(params[1], "cannot get acceleration.");
		}
	}
	
	/**
	 * 停止监视
	 * @param windowName
	 * @param params
	 */
	@JavascriptFunction
	public void clearWatch(String windowName,String[] params){
		// Removes only this object; each one-shot EventListener removes itself after its first
		// event.
		mSensorManager.unregisterListener(this);
	}
	
	public void clearAll(){
		// Same effect as clearWatch, but not among the names listed in addMethodProp.
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public void addMethodProp(PluginData data) {
		// Only these three names are added here; clearAll and the sensor callbacks are not.
		data.addMethod("getCurrentAcceleration");
		data.addMethod("watchAcceleration");
		data.addMethod("clearWatch");
	}
	
	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * 执行监听的SensorListeners
	 */
	private class EventListener implements SensorEventListener {
		private String mSucFunc;
		private String mErrFunc;
		
		public EventListener(String sucFunc,String errFunc){
			this.mSucFunc = sucFunc;
			this.mErrFunc = errFunc;
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Stored as the watch stores them, so both give the current value alike.
			mXAxis = event.values[SensorManager.DATA_X];
			mYAxis = event.values[SensorManager.DATA_Y];
			mZAxis = event.values[SensorManager.DATA_Z];
			// commit writes synchronously, so the values are saved before the listener removes
			// itself and a later read of the preferences finds them.
			mSP.edit().putFloat("x", mXAxis).putFloat("y", mYAxis).putFloat("z", mZAxis).commit();
			// Removing itself after the first event turns this listener into a single reading.
			mSensorManager.unregisterListener(this);
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    // Updates of the axis fields and the callback that reads them happen under this object's
	    // lock.
	    synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mXAxis = event.values[SensorManager.DATA_X];
                mYAxis = event.values[SensorManager.DATA_Y];
                mZAxis = event.values[SensorManager.DATA_Z];
                
                // Each watched event is committed to preferences synchronously before the callback
                // goes out.
                mSP.edit().putFloat("x", mXAxis).putFloat("y", mYAxis).putFloat("z", mZAxis).commit();
                String json = "{xAxis : %s, yAxis : %s, zAxis : %s}";
	        	// Uses the sucFunc and windowName left by the latest watchAcceleration, with the
	        	// same text layout as getCurrentAcceleration.
	        	jsonCallBack(getTargetView(windowName), false, sucFunc,
	    				String.format(json, mXAxis, mYAxis, mZAxis));
            }
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public PluginData.Scope getScope() {
		return PluginData.Scope.app;
	}
}
