package com.zalravia.papaya3D;

import com.zalravia.papaya3D.math.Vector3;

/**
 * Anything with a position that an animation can move: objects and the camera.
 */
public abstract class ATransformable3D {

	protected final Vector3 mPosition = new Vector3(0, 0, 0);

	public void setPosition(float x, float y, float z) {
		mPosition.x = x;
		mPosition.y = y;
		mPosition.z = z;
	}

	/**
	 * The values are copied; the given vector is not kept.
	 */
	public void setPosition(Vector3 position) {
		setPosition(position.x, position.y, position.z);
	}

	/**
	 * The live position, not a copy.
	 */
	public Vector3 getPosition() {
		return mPosition;
	}

	public float getX() {
		return mPosition.x;
	}

	public float getY() {
		return mPosition.y;
	}

	public float getZ() {
		return mPosition.z;
	}
}
