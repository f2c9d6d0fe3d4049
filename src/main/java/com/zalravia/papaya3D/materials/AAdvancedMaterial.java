package com.zalravia.papaya3D.materials;

import android.opengl.GLES20;

import com.zalravia.papaya3D.lights.ALight;

import java.util.ArrayList;

/**
 * Base of the lit materials: each time it is bound it takes the drawn object's own lights, since
 * one material may be shared by objects lit differently. A light's power is read then, so a light
 * that changes it every frame flickers; a switched-off light gives 0.
 */
public abstract class AAdvancedMaterial extends AMaterial {

	public static final int MAX_LIGHTS = 4;

	protected int mNumLights;
	protected final float[] mLightPositions = new float[3 * MAX_LIGHTS];
	protected final float[] mLightColors = new float[3 * MAX_LIGHTS];
	protected final float[] mLightPowers = new float[MAX_LIGHTS];

	private int muNumLightsHandle;
	private int muLightPositionsHandle;
	private int muLightColorsHandle;
	private int muLightPowersHandle;

	public AAdvancedMaterial(int vertexShaderRawId, int fragmentShaderRawId) {
		super(vertexShaderRawId, fragmentShaderRawId);
	}

	public AAdvancedMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);
		muNumLightsHandle = getUniformLocation("uNumLights");
		muLightPositionsHandle = getUniformLocation("uLightPosition");
		muLightColorsHandle = getUniformLocation("uLightColor");
		muLightPowersHandle = getUniformLocation("uLightPower");
	}

	@Override
	public void useProgram() {
		super.useProgram();
		mNumLights = 0;
		if (mObject != null) {
			ArrayList<ALight> lights = mObject.getLights();
			mNumLights = Math.min(lights.size(), MAX_LIGHTS);
			for (int i = 0; i < mNumLights; i++) {
				ALight light = lights.get(i);
				System.arraycopy(light.getPosition(), 0, mLightPositions, 3 * i, 3);
				System.arraycopy(light.getColor(), 0, mLightColors, 3 * i, 3);
				mLightPowers[i] = light.getPower();
			}
		}
		GLES20.glUniform1i(muNumLightsHandle, mNumLights);
		GLES20.glUniform3fv(muLightPositionsHandle, MAX_LIGHTS, mLightPositions, 0);
		GLES20.glUniform3fv(muLightColorsHandle, MAX_LIGHTS, mLightColors, 0);
		GLES20.glUniform1fv(muLightPowersHandle, MAX_LIGHTS, mLightPowers, 0);
	}
}
