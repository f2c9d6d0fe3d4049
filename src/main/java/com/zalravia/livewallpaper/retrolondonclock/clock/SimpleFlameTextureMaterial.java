/*
 * Flame material that steps through a sheet of sprite frames and sways the image sideways. Each
 * nextFrame call counts down a frame delay, and when it expires it advances the sprite index and
 * the position on a 64-entry skew curve. useProgram pushes the frame index, frame fraction, color
 * threshold and skew to the shader. setFrameDelay and setSkewProperties must both run before
 * nextFrame, because the skew table is only built by the second.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.opengl.GLES20;

import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papaya3D.materials.AMaterial;

public class SimpleFlameTextureMaterial extends AMaterial {

	protected int muFrameFireHandle;
	protected int muColorThresholdHandle;
	protected int muNumberOfFramesHandle;
	protected int muSkewFactorXHandle;

	// Fire
	protected float mFrameFire = 0;
	protected float mColorThreshold = 0.35f;
	/**
	 * Starts at 16, but setFrameDelay replaces it with 1 / frame count (0.0625 for 16 frames).
	 */
	protected float mNumberOfFrame = 16;
	protected float mSkewFactorX = 0;
	private int iFrame = 0;
	private int iFrameFPSCount = 0;
	/**
	 * Number of nextFrame calls each sprite frame is held; iFrameFPSCount counts down from it.
	 */
	private int iFrameFPSCompare = 0;
	private int iNumFrames = 1;

	private int mTime = 0;
	private float mDeltaSkewFrame;
	private float mSkewFrame;
	private float[] mSkewAngle;
	private final int MAX_SKEW_ANGLE_FRAMES = 64;
	private final int MAX_SKEW_ANGLE_MASK = MAX_SKEW_ANGLE_FRAMES -1;
	private float mSkewFactor = 0;

	public SimpleFlameTextureMaterial() {

		super(R.raw.simple_flamme_texture_material_vertex, R.raw.simple_flamme_texture_material_fragment);
	}

	public SimpleFlameTextureMaterial(final int vertex_resID, final int fragment_resID) {

		super(vertex_resID, fragment_resID);
	}

	public SimpleFlameTextureMaterial(final String vertexShader, final String fragmentShader) {

		super(vertexShader, fragmentShader);
	}

	private void initSkewFrames() {

		mSkewAngle = new float[MAX_SKEW_ANGLE_FRAMES];

		mSkewAngle[0] = 0.0f;
		mSkewAngle[1] = 0.243275f;
		mSkewAngle[2] = 0.394536f;
		mSkewAngle[3] = 0.508280f;
		mSkewAngle[4] = 0.561806f;
		mSkewAngle[5] = 0.588569f;
		mSkewAngle[6] = 0.588569f;
		mSkewAngle[7] = 0.595259f;
		mSkewAngle[8] = 0.555115f;
		mSkewAngle[9] = 0.501589f;
		mSkewAngle[10] = 0.474826f;
		mSkewAngle[11] = 0.468135f;
		mSkewAngle[12] = 0.521661f;
		mSkewAngle[13] = 0.561806f;
		mSkewAngle[14] = 0.662167f;
		mSkewAngle[15] = 0.782601f;
		mSkewAngle[16] = 0.889653f;
		mSkewAngle[17] = 0.956561f;
		mSkewAngle[18] = 0.983324f;
		mSkewAngle[19] = 0.990015f;
		mSkewAngle[20] = 0.956561f;
		mSkewAngle[21] = 0.856199f;
		mSkewAngle[22] = 0.735766f;
		mSkewAngle[23] = 0.555115f;
		mSkewAngle[24] = 0.267412f;
		mSkewAngle[25] = 0.160360f;
		mSkewAngle[26] = 0.106833f;
		mSkewAngle[27] = 0.0867611f;
		mSkewAngle[28] = 0.0533073f;
		mSkewAngle[29] = -0.00690967f;
		mSkewAngle[30] = -0.0738174f;
		mSkewAngle[31] = -0.134034f;
		mSkewAngle[32] = -0.194251f;
		mSkewAngle[33] = -0.281231f;
		mSkewAngle[34] = -0.381593f;
		mSkewAngle[35] = -0.502026f;
		mSkewAngle[36] = -0.622460f;
		mSkewAngle[37] = -0.689368f;
		mSkewAngle[38] = -0.689368f;
		mSkewAngle[39] = -0.662605f;
		mSkewAngle[40] = -0.582316f;
		mSkewAngle[41] = -0.421737f;
		mSkewAngle[42] = -0.334757f;
		mSkewAngle[43] = -0.301303f;
		mSkewAngle[44] = -0.234396f;
		mSkewAngle[45] = -0.160797f;
		mSkewAngle[46] = -0.113962f;
		mSkewAngle[47] = -0.0871989f;
		mSkewAngle[48] = -0.0202912f;
		mSkewAngle[49] = 0.0800703f;
		mSkewAngle[50] = 0.201875f;
		mSkewAngle[51] = 0.296280f;
		mSkewAngle[52] = 0.350225f;
		mSkewAngle[53] = 0.378358f;
		mSkewAngle[54] = 0.367192f;
		mSkewAngle[55] = 0.313247f;
		mSkewAngle[56] = 0.237838f;
		mSkewAngle[57] = 0.175771f;
		mSkewAngle[58] = 0.0715055f;
		mSkewAngle[59] = 0.00566921f;
		mSkewAngle[60] = -0.0603123f;
		mSkewAngle[61] = -0.0964215f;
		mSkewAngle[62] = -0.0800354f;
		mSkewAngle[63] = 0.0f;
	}

	@Override
	public void setShaders(final String vertexShader, final String fragmentShader) {

		super.setShaders(vertexShader, fragmentShader);
		// Locations are looked up after the base class has set the shaders, so they belong to the
		// current program.
		muFrameFireHandle = getUniformLocation("uFrameFire");
		muColorThresholdHandle = getUniformLocation("uColorThreshold");
		muNumberOfFramesHandle = getUniformLocation("uNumberOfFrames");
		muSkewFactorXHandle = getUniformLocation("uSkewFactorX");
	}

	@Override
	public void useProgram() {

		super.useProgram();
		// Uniforms are written after super.useProgram because glUniform applies to the program
		// currently in use.
		GLES20.glUniform1f(muFrameFireHandle, mFrameFire);
		GLES20.glUniform1f(muColorThresholdHandle, mColorThreshold);
		GLES20.glUniform1f(muNumberOfFramesHandle, mNumberOfFrame);
		GLES20.glUniform1f(muSkewFactorXHandle, mSkewFactorX);
	}

	/**
	 * Clamps into [0, iNumFrames - 1]: with 16 frames, -3 gives 0 and 20 gives 15. Before
	 * setFrameDelay, iNumFrames is 1, so every frame becomes 0.
	 */
	public void setFrameTexture(int frame) {
		iFrame = frame;
		// Clamp the value
		if (iFrame < 0) {
			iFrame = 0;
		}
		if (iFrame >= iNumFrames) {
			iFrame = iNumFrames - 1;
		}

		mFrameFire = iFrame;
	}

	public void setFrameDelay(float fps, float duration, int numberOfFrames) {
		iNumFrames = numberOfFrames;
		mNumberOfFrame = 1.0f / (float) iNumFrames;

		// At 30 fps over 2 s with 16 frames this gives 3.75, truncated to 3, so the sheet loops
		// every 48 calls. A value below 1 becomes 0, and nextFrame then advances on every call.
		float framedelay = (fps * duration) / iNumFrames;
		iFrameFPSCompare = (int) (framedelay);
		// The count starts full, so the first advance comes after that many calls.
		iFrameFPSCount = (int) (framedelay);
	}

	public void setSkewProperties(final float fps, final float duration, final float skewfactor) {

		mTime = 0;
		// nextFrame adds this step only when the sprite frame advances, so the curve loops once
		// every fps * duration advances; at 30 fps over 2 s with 3 calls per advance, that is 180
		// calls.
		mDeltaSkewFrame = MAX_SKEW_ANGLE_FRAMES / (fps * duration);
		mSkewFrame = 0;
		mSkewFactor = skewfactor;
		initSkewFrames();
	}

	public void setColorThreshold(float colorThreshold) {
		mColorThreshold = colorThreshold;
	}

	public void nextFrame() {

		iFrameFPSCount--;
		if (iFrameFPSCount <= 0) {

			//Reset the animation Frame
			iFrameFPSCount = iFrameFPSCompare;

			// The sprite index wraps to 0 after the last frame, whereas setFrameTexture clamps.
			iFrame++;
			if (iFrame >= iNumFrames) {
				iFrame = 0;
			}
			mFrameFire = iFrame;


			// Flame Effect //
			mSkewFrame += mDeltaSkewFrame;

			// Subtracts rather than resetting, which keeps the fractional position so the loop
			// length stays exact.
			if (mSkewFrame >= MAX_SKEW_ANGLE_FRAMES) {
				mSkewFrame -= MAX_SKEW_ANGLE_FRAMES;
			}

			mTime = (int) mSkewFrame;

			// Takes the entry at the whole part of the position, without blending, and scales it
			// by the skew factor.
			mSkewFactorX = mSkewFactor * mSkewAngle[mTime & MAX_SKEW_ANGLE_MASK];
		}
	}

	
}
