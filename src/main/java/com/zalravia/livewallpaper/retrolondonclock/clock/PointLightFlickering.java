/*
 * Point light whose power follows a looping 64-entry intensity curve. setPowerRange builds the
 * curve and rescales it into [min, max], and setAnimationProperties sets how fast it is walked.
 * Each animate() then samples the curve, exposes the sample through getUniformePower and sets the
 * light's power to that sample times the relative power. Until setPowerRange runs, animate does
 * nothing and the power stays 0.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.lights.PointLight;

public class PointLightFlickering extends PointLight {

	// The light intensity evolution is computed on the CPU side from a fixed table
	// and exposed through "uniformePower".

	private final int MAX_INTENSITY_FRAMES = 64;
	/**
	 * Works as a wrap mask because 64 is a power of two: index & 63 equals index mod 64.
	 */
	private final int MAX_INTENSITY_MASK = MAX_INTENSITY_FRAMES -1;
	private float mPowerFactorMax;
	private float mPowerFactorMin;
	private float[] mLightIntensity;
	private float mFrame;
	private float mDeltaFrame;
	private int mCurrentFrameInt = 0;
	private int mNextFrameInt = 0;
	private float mRelativePower = 1;
	private float uniformePower;
	private float baseIntensity;
	private boolean mIsInitialized = false;

	public PointLightFlickering () {

		mPower = 0;
		mCurrentFrameInt = 0;
		mRelativePower = 1.0f;
	}

	public void setPowerRange(float powerMax, float powerMin) {

		mPowerFactorMax = powerMax;
		mPowerFactorMin = powerMin;

		initIntensityFrames();

		for (int i = 0; i < MAX_INTENSITY_FRAMES; i++) {

			// The table is rebuilt before each rescale, so repeated calls never compound; with min
			// 0.2 and max 1.0, an entry of 0.5 becomes 0.2 + 0.5 * 0.8 = 0.6.
			mLightIntensity[i] = mPowerFactorMin + mLightIntensity[i] * (mPowerFactorMax - mPowerFactorMin);

		}

		mIsInitialized = true;
	}

	public void setRelativePower (float relativePower) {

		mRelativePower = relativePower;
	}

	public void setAnimationProperties(final float fps, final float duration) {

		mCurrentFrameInt = 0;
		// Curve frames per call, so one loop takes fps * duration calls: 30 fps over 4 s gives 64
		// / 120 ≈ 0.533. Without this call the step stays 0 and the curve never moves.
		mDeltaFrame = MAX_INTENSITY_FRAMES / (fps * duration);
		mFrame = 0;
	}

	public void animate() {

		if (mIsInitialized) {

			mCurrentFrameInt = (int) mFrame;

			mFrame += mDeltaFrame;

			// Wraps to exactly 0 and drops any fractional overshoot.
			if (mFrame >= MAX_INTENSITY_FRAMES) {
				mFrame = 0.0f;
			}

			mNextFrameInt = (int) mFrame;

			// Within one whole frame the value is blended toward the next entry (at 5.25 it is
			// table[5] + 0.25 * (table[6] - table[5])). A step that crosses into a new frame, or a
			// step of 1 or more, uses the entry unblended.
			if (mCurrentFrameInt == mNextFrameInt)  {

				baseIntensity = mLightIntensity[mNextFrameInt & MAX_INTENSITY_MASK];
				// At frame 63 the mask turns index 64 into 0, so the blend runs toward the first
				// entry.
				uniformePower = baseIntensity + (mLightIntensity[(mNextFrameInt+1) & MAX_INTENSITY_MASK] - baseIntensity) * (mFrame - mNextFrameInt);
			} else {

				uniformePower = mLightIntensity[mNextFrameInt & MAX_INTENSITY_MASK];
			}

			mCurrentFrameInt = mNextFrameInt;

			// Relative power scales only the light; getUniformePower still returns the unscaled
			// curve sample.
			mPower = uniformePower * mRelativePower;
		}
	}

	/**
	 * Restarts the curve at its first entry and keeps the step and the table.
	 */
	public void reset() {
		mFrame = 0.0f;
	}

	public float getUniformePower() {
		return uniformePower;
	}

	private void initIntensityFrames() {

		// Raw curve in [0, 1], rescaled in place by setPowerRange.
		mLightIntensity = new float[MAX_INTENSITY_FRAMES];

		mLightIntensity[0] = 0.0046094f;
		mLightIntensity[1] = 0.0899155f;
		mLightIntensity[2] = 0.240842f;
		mLightIntensity[3] = 0.457388f;
		mLightIntensity[4] = 0.559099f;
		mLightIntensity[5] = 0.559099f;
		mLightIntensity[6] = 0.493479f;
		mLightIntensity[7] = 0.316305f;
		mLightIntensity[8] = 0.280214f;
		mLightIntensity[9] = 0.372082f;
		mLightIntensity[10] = 0.598471f;
		mLightIntensity[11] = 0.883918f;
		mLightIntensity[12] = 0.979067f;
		mLightIntensity[13] = 0.995472f;
		mLightIntensity[14] = 0.942976f;
		mLightIntensity[15] = 0.782207f;
		mLightIntensity[16] = 0.631281f;
		mLightIntensity[17] = 0.601752f;
		mLightIntensity[18] = 0.739554f;
		mLightIntensity[19] = 0.867513f;
		mLightIntensity[20] = 0.821579f;
		mLightIntensity[21] = 0.696901f;
		mLightIntensity[22] = 0.516446f;
		mLightIntensity[23] = 0.490198f;
		mLightIntensity[24] = 0.56238f;
		mLightIntensity[25] = 0.647686f;
		mLightIntensity[26] = 0.66081f;
		mLightIntensity[27] = 0.614876f;
		mLightIntensity[28] = 0.503322f;
		mLightIntensity[29] = 0.2999f;
		mLightIntensity[30] = 0.198189f;
		mLightIntensity[31] = 0.181784f;
		mLightIntensity[32] = 0.23428f;
		mLightIntensity[33] = 0.385206f;
		mLightIntensity[34] = 0.483636f;
		mLightIntensity[35] = 0.49676f;
		mLightIntensity[36] = 0.500041f;
		mLightIntensity[37] = 0.470512f;
		mLightIntensity[38] = 0.372082f;
		mLightIntensity[39] = 0.270371f;
		mLightIntensity[40] = 0.10632f;
		mLightIntensity[41] = 0.08791f;
		mLightIntensity[42] = 0.171934f;
		mLightIntensity[43] = 0.379782f;
		mLightIntensity[44] = 0.645119f;
		mLightIntensity[45] = 0.777788f;
		mLightIntensity[46] = 0.804322f;
		mLightIntensity[47] = 0.764521f;
		mLightIntensity[48] = 0.707031f;
		mLightIntensity[49] = 0.676075f;
		mLightIntensity[50] = 0.755677f;
		mLightIntensity[51] = 0.919302f;
		mLightIntensity[52] = 0.998903f;
		mLightIntensity[53] = 1.0f;
		mLightIntensity[54] = 0.950258f;
		mLightIntensity[55] = 0.751254f;
		mLightIntensity[56] = 0.53014f;
		mLightIntensity[57] = 0.477072f;
		mLightIntensity[58] = 0.441694f;
		mLightIntensity[59] = 0.410738f;
		mLightIntensity[60] = 0.35767f;
		mLightIntensity[61] = 0.268834f;
		mLightIntensity[62] = 0.149623f;
		mLightIntensity[63] = 0.0542534f;
	}

}
