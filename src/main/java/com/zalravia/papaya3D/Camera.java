package com.zalravia.papaya3D;

import android.opengl.Matrix;

import com.zalravia.papaya3D.math.Vector3;

/**
 * A perspective camera looking from its position at a target point, with +Y up. The field of view
 * spans the longer side of the surface: vertical in portrait, horizontal in landscape.
 */
public class Camera extends ATransformable3D {

	private final Vector3 mLookAt = new Vector3(0, 0, 0);
	private float mFieldOfView = 45f;
	private float mNearPlane = 1f;
	private float mFarPlane = 1000f;
	private final float[] mProjectionMatrix = new float[16];

	public Camera() {
		setProjectionMatrix(1, 1);
	}

	public void setLookAt(float x, float y, float z) {
		mLookAt.x = x;
		mLookAt.y = y;
		mLookAt.z = z;
	}

	/**
	 * The full angle in degrees.
	 */
	public float getFieldOfView() {
		return mFieldOfView;
	}

	public void getViewMatrix(float[] m) {
		Matrix.setLookAtM(m, 0, mPosition.x, mPosition.y, mPosition.z, mLookAt.x, mLookAt.y, mLookAt.z, 0, 1, 0);
	}

	/**
	 * Sets the projection for a surface of this size in pixels.
	 */
	public void setProjectionMatrix(int width, int height) {
		float aspect = (float) width / height;
		float fovY = mFieldOfView;
		if (width > height) {
			// the angle is horizontal here: convert it to the vertical one perspectiveM takes
			double halfX = Math.toRadians(mFieldOfView / 2);
			fovY = (float) Math.toDegrees(2 * Math.atan(Math.tan(halfX) / aspect));
		}
		Matrix.perspectiveM(mProjectionMatrix, 0, fovY, aspect, mNearPlane, mFarPlane);
	}

	public float[] getProjectionMatrix() {
		return mProjectionMatrix;
	}
}
