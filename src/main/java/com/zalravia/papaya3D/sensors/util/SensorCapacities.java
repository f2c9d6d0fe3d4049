/*
 * Maps each peripheral to an Android sensor type and counts it as present only when the sensor
 * service exists and returns a default sensor of that type.
 */
package com.zalravia.papaya3D.sensors.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells which sensors the device has.
 */
public class SensorCapacities {

	public enum Peripheral {
		Accelerometer(Sensor.TYPE_ACCELEROMETER),
		Gravity(Sensor.TYPE_GRAVITY),
		Light(Sensor.TYPE_LIGHT);

		private final int sensorType;

		Peripheral(int sensorType) {
			this.sensorType = sensorType;
		}
	}

	private final SensorManager manager;

	public SensorCapacities(Context context) {
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean isPeripheralAvailable(Peripheral peripheral) {
		// A null manager, when the context gives no sensor service, reads as absent instead of
		// throwing.
		return manager != null && manager.getDefaultSensor(peripheral.sensorType) != null;
	}
}
