/*
 * Glow material whose color and intensity are sent to the shader on each useProgram. setLight
 * copies a flickering light's color and keeps the light. Each animate() then sets the intensity to
 * that light's current curve sample times the power factor, clamped to [0, 1]. Without setLight,
 * the intensity stays at its 0.35 default.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.graphics.Color;
import android.opengl.GLES20;

import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papaya3D.materials.AMaterial;
import com.zalravia.papaya3D.math.MathUtil;
import com.zalravia.papaya3D.math.Vector3;

public class SimpleGlowStarMaterial extends AMaterial {

	protected int muGlowLightColorHandle;
	protected int muGlowIntensityHandle;


	protected float mGlowIntensity =0.35f;
	protected float[] mGlowLightColor = {1.0f, 1.0f, 1.0f, 1.0f};
	private PointLightFlickering mLight;
	private boolean mIsInitialized = false;
	/**
	 * Defaults to 0, so until setPowerEffet is called, animate drives the glow intensity to 0.
	 */
	private float mPower;

	public SimpleGlowStarMaterial() {

		super(R.raw.simple_glow_star_material_vertex, R.raw.simple_glow_star_material_fragment);


	}

	public SimpleGlowStarMaterial(final int vertex_resID,  final int fragment_resID) {

		super(vertex_resID, fragment_resID);
	}

	public SimpleGlowStarMaterial(final String vertexShader,final String fragmentShader) {

		super(vertexShader, fragmentShader);
	}


	@Override
	public void setShaders(final String vertexShader, final String fragmentShader) {

		super.setShaders(vertexShader, fragmentShader);

		muGlowLightColorHandle = getUniformLocation("uGlowLightColor");
		muGlowIntensityHandle = getUniformLocation("uGlowLightIntensity");
	}

	@Override
	public void useProgram() {

		super.useProgram();
		GLES20.glUniform4fv(muGlowLightColorHandle, 1, mGlowLightColor, 0);
		GLES20.glUniform1f(muGlowIntensityHandle, mGlowIntensity);
	}

	public void setLight(final PointLightFlickering light) {

		if (light != null) {

			mLight = light;


			// Only RGB is copied, and alpha is written as 1 here and in each setLightColor
			// overload. A later setLightColor call replaces this color.
			float[] lightColor = mLight.getColor();
			mGlowLightColor[0] = lightColor[0];
			mGlowLightColor[1] = lightColor[1];
			mGlowLightColor[2] = lightColor[2];
			mGlowLightColor[3] = 1.0f;

			mIsInitialized = true;
		}
	}
	
	public void setPowerEffet(final float power) {
		mPower = power;
	}


	public void animate() {

		if (mIsInitialized && mLight != null) {

			// With a curve sample of 0.8 and a power of 1.5, the product 1.2 is clamped to 1.
			mGlowIntensity = MathUtil.clamp(mLight.getUniformePower() * mPower, 0.0f, 1.0f);
		}
	}

	public void setLightColor(final Vector3 color){

		mGlowLightColor[0] = color.x;
		mGlowLightColor[1] = color.y;
		mGlowLightColor[2] = color.z;
		mGlowLightColor[3] = 1.0f;
	}
	
	public void setLightColor(final float r, final float g, final float b, final float a){

		mGlowLightColor[0] = r;
		mGlowLightColor[1] = g;
		mGlowLightColor[2] = b;
		mGlowLightColor[3] = 1.0f;
	}
	
	public void setLightColor(int color) {

		// Each 0..255 channel of the packed ARGB int is scaled to 0..1, so red 255 gives 1.0, and
		// the packed alpha is not read.
		mGlowLightColor[0] = Color.red(color) / 255.0f;
		mGlowLightColor[1] = Color.green(color) / 255.0f;
		mGlowLightColor[2] = Color.blue(color) / 255.0f;
		mGlowLightColor[3] = 1.0f;
	}



}
