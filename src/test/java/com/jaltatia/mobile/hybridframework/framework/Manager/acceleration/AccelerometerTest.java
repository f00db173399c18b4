/*
 * Drives the accelerometer plugin as a page would, through PageBridge.exec, and feeds it readings
 * by sending sensor events to the listeners registered with Robolectric's shadow SensorManager.
 * Each test then reads back the callback script the plugin evaluated, with page.js idling the main
 * looper first. Order matters: a watch or a query must be made before an event is sent, or no
 * plugin listener is there to receive it.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.acceleration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {

	/** watchAcceleration delivers readings until clearWatch; the current value is the last one. */
	@Test
	public void watchDeliversUntilClearedAndCurrentAnswersLast() throws Exception {
		PageBridge page = new PageBridge();
		// The arguments are the success callback name, the error callback name and an options
		// JSON.
		page.exec(accelerometer.class, "watchAcceleration", "onAcc", "onErr", "{\"frequency\":3}");
		sensors().sendSensorEventToListeners(reading(1, 2.5f, 9.5f));
		// Readings come back formatted as floats, so the sent 1 appears as 1.0.
		assertEquals("onAcc({xAxis : 1.0, yAxis : 2.5, zAxis : 9.5});", page.js());

		page.exec(accelerometer.class, "clearWatch");
		// After clearWatch this reading must not reach the page, so the last evaluated script is
		// still the first reading's.
		sensors().sendSensorEventToListeners(reading(4, 4, 4));
		assertEquals("onAcc({xAxis : 1.0, yAxis : 2.5, zAxis : 9.5});", page.js());

		page.exec(accelerometer.class, "getCurrentAcceleration", "now", "none");
		// The stored value is still the first reading, not the one sent after clearWatch.
		assertEquals("now({xAxis : 1.0, yAxis : 2.5, zAxis : 9.5});", page.js());
	}

	/** With no reading stored yet getCurrentAcceleration calls err; any real reading answers. */
	@Test
	public void noReadingYetCallsErrAndANegativeReadingAnswers() throws Exception {
		PageBridge page = new PageBridge();
		page.exec(accelerometer.class, "getCurrentAcceleration", "now", "none");
		// On a fresh page nothing is stored, so the error callback gets the message.
		assertEquals("none('cannot get acceleration.');", page.js());

		page.exec(accelerometer.class, "watchAcceleration", "onAcc", "onErr", "{\"frequency\":3}");
		// A negative component still counts as a stored reading, so the next query answers with
		// it, -4 coming back as -4.0.
		sensors().sendSensorEventToListeners(reading(-4, 1, 9));
		page.exec(accelerometer.class, "getCurrentAcceleration", "now", "none");
		assertEquals("now({xAxis : -4.0, yAxis : 1.0, zAxis : 9.0});", page.js());
	}

	/** A one-shot query with nothing stored takes a reading, which the next query answers. */
	@Test
	public void oneShotQueryTakesAReading() throws Exception {
		PageBridge page = new PageBridge();
		// With nothing stored this first query answers nothing the test checks; the event sent
		// next is what the second query answers with.
		page.exec(accelerometer.class, "getCurrentAcceleration", "now", "none");
		sensors().sendSensorEventToListeners(reading(3, 2.5f, 9.5f));
		page.exec(accelerometer.class, "getCurrentAcceleration", "now", "none");
		assertEquals("now({xAxis : 3.0, yAxis : 2.5, zAxis : 9.5});", page.js());
	}

	/**
	 * The application's SensorManager, whose shadow delivers the built events.
	 */
	private static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * One accelerometer event carrying x, y and z as its three values.
	 */
	private static android.hardware.SensorEvent reading(float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build();
	}
}
