/*
 * Checks the sensor wrappers against simulated readings: accelerometer-plus-compass orientation in
 * portrait and on a landscape-native screen, the light sensor's smoothing, and the capability
 * lookup. Sensors come from GravityParallaxTest's helpers, and Robolectric gives each test a fresh
 * application, so only the sensors a test adds are present.
 */
package com.zalravia.papaya3D.sensors;

import static com.zalravia.papaya3D.sensors.GravityParallaxTest.addSensors;
import static com.zalravia.papaya3D.sensors.GravityParallaxTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.zalravia.papaya3D.math.Quaternion;
import com.zalravia.papaya3D.sensors.util.SensorCapacities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	@Test
	public void accelerometerCompassGivesOrientationAndQuaternion() {
		SensorManager sm = addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		AccelerometerCompass compass = new AccelerometerCompass(RuntimeEnvironment.getApplication());
		// Registered before any reading is sent, since send only reaches registered listeners.
		compass.registerSensorListeners();
		assertTrue(compass.isPeripheralAvailable(AccelerometerCompass.Peripheral.Compass));
		// lying flat, magnetic north along +y: azimuth 0; then turned a quarter turn
		send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 30f, -40f);
		// A single reading is held as given, with no smoothing toward zero.
		assertEquals(9.81f, compass.getAccelerometerZ(), 1e-4f);
		assertEquals(0f, compass.getAzimuth(), 0.5f);
		assertEquals(0f, compass.getPitch(), 0.5f);
		// Field now along +x: azimuth must reach 90 degrees, its sign left unchecked.
		send(sm, Sensor.TYPE_MAGNETIC_FIELD, 30f, 0, -40f);
		float azimuth = compass.getAzimuth();
		assertEquals(90f, Math.abs(azimuth), 0.5f);
		// With null passed in, a matrix is still returned.
		float[] m = compass.getRotationMatrix(null);
		assertNotNull(m);
		Quaternion q = compass.getOrientation(null);
		// a quarter turn about z: w = cos 45, z = +-sin 45
		assertEquals(Math.sqrt(0.5), q.w, 1e-3);
		assertEquals(Math.sqrt(0.5), Math.abs(q.z), 1e-3);
		assertEquals(0, q.x, 1e-3);
	}

	// A landscape-native screen at rotation 0: both sensors' axes are swapped alike, so the
	// readings that point north in portrait point a quarter turn away.
	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void landscapeNativeDeviceTurnsTheCompassLikeTheAccelerometer() {
		// Rotation 0 on a screen wider than tall, so the native orientation is landscape.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		SensorManager sm = addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		AccelerometerCompass compass = new AccelerometerCompass(RuntimeEnvironment.getApplication());
		assertEquals(AccelerometerCompass.Orientation.Landscape, compass.getNativeOrientation());
		compass.registerSensorListeners();
		send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 30f, -40f);
		assertEquals(90f, Math.abs(compass.getAzimuth()), 0.5f);
	}

	@Test
	public void lightSensorSmoothsTheLightLevel() {
		SensorManager sm = addSensors(Sensor.TYPE_LIGHT);
		LightSensor light = new LightSensor(RuntimeEnvironment.getApplication());
		light.registerSensorListeners(SensorManager.SENSOR_DELAY_NORMAL);
		send(sm, Sensor.TYPE_LIGHT, 100f);
		// The expected values match each reading moving the level 5% of the way toward it: 0 +
		// 0.05 × 100 = 5, then 5 + 0.05 × 95 = 9.75.
		assertEquals(5f, light.lightValue, 1e-4f);
		send(sm, Sensor.TYPE_LIGHT, 100f);
		assertEquals(9.75f, light.lightValue, 1e-4f);
		light.unregisterSensorListeners();
		assertFalse(shadowOf(sm).hasListener(light));
	}

	@Test
	public void sensorCapacitiesTellsWhatTheDeviceHas() {
		addSensors(Sensor.TYPE_LIGHT);
		SensorCapacities capacities = new SensorCapacities(RuntimeEnvironment.getApplication());
		assertTrue(capacities.isPeripheralAvailable(SensorCapacities.Peripheral.Light));
		// Only a light sensor was added, so gravity reads as absent.
		assertFalse(capacities.isPeripheralAvailable(SensorCapacities.Peripheral.Gravity));
	}
}
