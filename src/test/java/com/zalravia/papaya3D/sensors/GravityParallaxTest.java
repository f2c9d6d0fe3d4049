/*
 * Drives the parallax sensor classes with simulated events and checks the roll and pitch they
 * report, pitch in rp[0] and roll in rp[1]. addSensors installs sensors on the application's
 * sensor manager and send delivers an event for the default sensor of a type; SensorsTest reuses
 * both.
 */
package com.zalravia.papaya3D.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GravityParallaxTest {

	public static SensorManager addSensors(int... types) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int type : types) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
		}
		return sm;
	}

	/**
	 * The sensor is looked up by type, so the type must have been added with addSensors first.
	 */
	public static void send(SensorManager sm, int type, float... values) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(type)).setValues(values).build());
	}

	@Test
	public void gravityTiltGivesClippedRollAndPitchThatDecay() {
		SensorManager sm = addSensors(Sensor.TYPE_GRAVITY);
		GravityParallax parallax = new GravityParallax(RuntimeEnvironment.getApplication());
		assertTrue(parallax.areAvailableSensors());
		assertEquals(1, parallax.getAvailableModes().size());
		parallax.setClipAngles(20, 10);
		parallax.registerSensorListeners(1);
		// A flat reading first, so filtering starts from a level device.
		send(sm, Sensor.TYPE_GRAVITY, 0, 0, 9.81f);
		// tilt: roll 45 degrees about y, pitch up a little; the low-pass filter gets there over events
		for (int i = 0; i < 60; i++) {
			send(sm, Sensor.TYPE_GRAVITY, 6.94f, 2f, 6.94f);
		}
		float[] rp = new float[2];
		parallax.getRollAndPitch(rp);
		assertEquals(10f, rp[0], 1e-4f);        // pitch clipped to 10
		assertEquals(1.2f * 20f, rp[1], 1e-4f); // roll clipped to 20, read as 1.2 x
		parallax.getRollAndPitch(rp);
		// No event arrives between the two reads, so only the read itself lowers the values.
		assertTrue(rp[0] < 10f && rp[1] < 24f); // still device: decays on each read
		parallax.unregisterSensorListeners();
		// Unregistering must remove the listener from the sensor manager, not only stop updates.
		assertFalse(shadowOf(sm).hasListener(parallax));
	}

	@Test
	public void noSensorMeansNoMode() {
		GravityParallax parallax = new GravityParallax(RuntimeEnvironment.getApplication());
		assertFalse(parallax.areAvailableSensors());
		// With no sensor, registering must not fail and the reads stay at zero.
		parallax.registerSensorListeners(0);
		float[] rp = new float[2];
		parallax.getRollAndPitch(rp);
		assertEquals(0f, rp[0], 0f);
	}

	@Test
	public void gravityParallax2FollowsGravityWithoutClipping() {
		SensorManager sm = addSensors(Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER);
		GravityParallax2 parallax = new GravityParallax2(RuntimeEnvironment.getApplication());
		// Both gravity and accelerometer are present, so two modes are offered.
		assertEquals(2, parallax.getAvailableModes().size());
		parallax.setMode(GravityParallax2.MODE_ACCELERATION);
		// The later setMode wins; switching away and back must leave gravity mode working.
		parallax.setMode(GravityParallax2.MODE_GRAVITY);
		parallax.registerSensorListeners(1);
		send(sm, Sensor.TYPE_GRAVITY, 3f, 5f, 8f);
		send(sm, Sensor.TYPE_GRAVITY, 3f, 5f, 8f);
		float[] rp = new float[2];
		parallax.getRollAndPitch(rp);
		// No clipping or 1.2 scale here: pitch is the negated y reading and roll the negated x
		// reading, -5 and -3 from (3, 5, 8).
		assertEquals(-5f, rp[0], 1e-4f);
		assertEquals(-3f, rp[1], 1e-4f);
		parallax.getRollAndPitch(rp);
		// The second read, with no new event, expects pitch decayed by a factor of 0.98.
		assertEquals(-5f * 0.98f, rp[0], 1e-4f);
		parallax.unregisterSensorListeners();
		assertFalse(shadowOf(sm).hasListener(parallax));
	}

	@Test
	public void copyOfGravityParallaxUsesAccelerometerWhenNoGravitySensor() {
		SensorManager sm = addSensors(Sensor.TYPE_ACCELEROMETER);
		CopyOfGravityParallax parallax = new CopyOfGravityParallax(RuntimeEnvironment.getApplication());
		// With no gravity sensor, the first mode offered is acceleration.
		assertEquals(CopyOfGravityParallax.MODE_ACCELERATION, (int) parallax.getAvailableModes().get(0));
		parallax.setClipAngles(30, 30);
		parallax.registerSensorListeners(0);
		assertTrue(shadowOf(sm).hasListener(parallax));
		send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		for (int i = 0; i < 100; i++) {
			send(sm, Sensor.TYPE_ACCELEROMETER, -2f, 0, 9.6f);
		}
		float[] rp = new float[2];
		parallax.getRollAndPitch(rp);
		// accelerometer readings are smoothed, so the roll only approaches atan2(-2, 9.6) = -11.8 degrees
		assertTrue(rp[1] < -1.2f * 5 && rp[1] > -1.2f * 11.8f);
		// The y reading stays 0, so pitch stays at zero.
		assertEquals(0f, rp[0], 1e-3f);
	}
}
