package com.zalravia.papaya3D.math;

/**
 * A point or direction in 3D space.
 */
public class Vector3 {

	public enum Axis {
		X, Y, Z
	}

	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Scales this vector in place.
	 */
	public void multiply(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}

	@Override
	public Vector3 clone() {
		return new Vector3(x, y, z);
	}
}
