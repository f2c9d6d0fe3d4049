package com.zalravia.papaya3D.math;

/**
 * Float versions of the trigonometric functions (angles in radians) and clamping.
 */
public class MathUtil {

	private MathUtil() {
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float tan(float angle) {
		return (float) Math.tan(angle);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : (value > max ? max : value);
	}
}
