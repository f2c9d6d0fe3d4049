package com.zalravia.papaya3D.lights;

import com.zalravia.papaya3D.math.Vector3;

/**
 * A light given to objects (BaseObject3D.addLight); it is not a node of the scene. Its position is
 * in world space. Lit materials read the power when they draw, so a subclass may change mPower
 * every frame. Switching off is kept apart from the power.
 */
public abstract class ALight {

	protected float mPower = 1f;
	private final float[] mPosition = { 0, 0, 0 };
	private final float[] mColor = { 1, 1, 1 };
	private boolean mSwitchOn = true;

	public void setPower(float power) {
		mPower = power;
	}

	/**
	 * The power to light with now: 0 while switched off.
	 */
	public float getPower() {
		return mSwitchOn ? mPower : 0f;
	}

	public void setPosition(float x, float y, float z) {
		mPosition[0] = x;
		mPosition[1] = y;
		mPosition[2] = z;
	}

	public float[] getPosition() {
		return mPosition;
	}

	public void setColor(Vector3 color) {
		mColor[0] = color.x;
		mColor[1] = color.y;
		mColor[2] = color.z;
	}

	/**
	 * RGB, 0..1; white unless set.
	 */
	public float[] getColor() {
		return mColor;
	}

	public void setSwitchOn(boolean on) {
		mSwitchOn = on;
	}

	public boolean isSwitchOn() {
		return mSwitchOn;
	}
}
