/*
 * Snow material holding four shader values: the S and T texture offsets, the opacity and the
 * pattern scale. Setters change these at any time, and useProgram uploads them each time the
 * program is bound, so a change shows on the next draw. Every constructor turns on alpha masking
 * with the same 0.1 threshold.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.opengl.GLES20;

import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papaya3D.materials.AMaterial;

public class SimpleFloconsMaterial extends AMaterial {

	protected int muDecalSHandle;
	protected int muDecalTHandle;
	protected int muOpacityHandle;
	protected int muScalePatternHandle;


	protected float mDecalS = 0;
	protected float mDecalT = 0;
	protected float mOpacity = 1;
	protected float mScalePattern = 2;

	public SimpleFloconsMaterial() {

		super(R.raw.simple_flocon_material_vertex , R.raw.simple_flocon_material_fragment);

		// Discard nearly transparent fragments
		setAlphaMaskingEnabled(true);
		setAlphaMaskingThreshold(0.1f);
	}

	public SimpleFloconsMaterial(int vertex_resID,  int fragment_resID) {

		super(vertex_resID, fragment_resID);
		setAlphaMaskingEnabled(true);
		setAlphaMaskingThreshold(0.1f);
	}

	public SimpleFloconsMaterial(String vertexShader,String fragmentShader) {

		super(vertexShader, fragmentShader);
		setAlphaMaskingEnabled(true);
		setAlphaMaskingThreshold(0.1f);
	}


	@Override
	public void setShaders(String vertexShader, String fragmentShader) {

		super.setShaders(vertexShader, fragmentShader);
		// Fetched after the base class sets the shaders, so the handles used by useProgram refer
		// to the current program.
		muDecalSHandle = getUniformLocation("uDecalS");
		muDecalTHandle = getUniformLocation("uDecalT");
		muOpacityHandle = getUniformLocation("uOpacity");
		muScalePatternHandle = getUniformLocation("uScalePattern");
	
	}


	@Override
	public void useProgram() {

		super.useProgram();
		GLES20.glUniform1f(muDecalSHandle, mDecalS);
		GLES20.glUniform1f(muDecalTHandle, mDecalT);
		GLES20.glUniform1f(muOpacityHandle, mOpacity);
		GLES20.glUniform1f(muScalePatternHandle, mScalePattern);
	}


	/**
	 * Stored exactly as given, with no wrapping here; Flocon3D already keeps t within [0, 1) and s
	 * at or below 1, then adds up to 0.08 to s.
	 */
	public void setShiftTexture(float valueS, float valueT) {

		mDecalS = valueS;
		mDecalT = valueT;

	}

	public void setOpacityPattern(float opacityPattern) {

		mOpacity = opacityPattern;

	}

	public void setScalePattern(float scalePattern) {

		mScalePattern = scalePattern;

	}

	
}
