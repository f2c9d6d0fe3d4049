package com.zalravia.papaya3D.math;

/**
 * A rotation as the unit quaternion w + xi + yj + zk.
 */
public class Quaternion {

	public float w = 1;
	public float x;
	public float y;
	public float z;

	/**
	 * Sets this quaternion from a 4x4 rotation matrix laid out as SensorManager.getRotationMatrix
	 * gives it (m[row * 4 + column]).
	 */
	public Quaternion fromRotationMatrix(float[] m) {
		float trace = m[0] + m[5] + m[10];
		if (trace > 0) {
			float s = (float) Math.sqrt(trace + 1) * 2;
			w = s / 4;
			x = (m[9] - m[6]) / s;
			y = (m[2] - m[8]) / s;
			z = (m[4] - m[1]) / s;
		} else if (m[0] > m[5] && m[0] > m[10]) {
			float s = (float) Math.sqrt(1 + m[0] - m[5] - m[10]) * 2;
			w = (m[9] - m[6]) / s;
			x = s / 4;
			y = (m[1] + m[4]) / s;
			z = (m[2] + m[8]) / s;
		} else if (m[5] > m[10]) {
			float s = (float) Math.sqrt(1 + m[5] - m[0] - m[10]) * 2;
			w = (m[2] - m[8]) / s;
			x = (m[1] + m[4]) / s;
			y = s / 4;
			z = (m[6] + m[9]) / s;
		} else {
			float s = (float) Math.sqrt(1 + m[10] - m[0] - m[5]) * 2;
			w = (m[4] - m[1]) / s;
			x = (m[2] + m[8]) / s;
			y = (m[6] + m[9]) / s;
			z = s / 4;
		}
		return this;
	}
}
