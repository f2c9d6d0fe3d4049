/*
 * Normal-map material that adds a digit colour (vec4) and a use-digit-colour flag (int) to its
 * shader. setShaders looks up both uniform locations, and useProgram uploads them after the base
 * program is made current. Digit colour starts as opaque black and the flag starts on (1).
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.graphics.Color;
import android.opengl.GLES20;

import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papaya3D.materials.NormalMapMaterial;
import com.zalravia.papaya3D.math.Vector3;

public class ClockFluorescentNormalMapMaterial extends NormalMapMaterial {

	protected float[] mDigitColor = { 0f, 0f, 0f, 1f };
	protected int	  mUseDigitColor = 1;
	
	protected int muDigitColorHandle;
	protected int muUseDigitColorHandle;
	
	public ClockFluorescentNormalMapMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	/**
	 * Loads the vertex and fragment shaders from raw resources; the no-argument constructor
	 * delegates here.
	 */
	public ClockFluorescentNormalMapMaterial(boolean isAnimated) {
		super(R.raw.clock_fluorescent_bumpmap_material_vertex,
				R.raw.clock_fluorescent_bumpmap_material_fragment);
	}
	
	public ClockFluorescentNormalMapMaterial() {
		this(false);
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);

		// Looked up after the base class has set up the shaders, so the handles belong to the new
		// program.
		muDigitColorHandle = getUniformLocation("uDigitColor");
		muUseDigitColorHandle = getUniformLocation("uUseDigitColor");
	}
	
	@Override
	public void useProgram() {
		super.useProgram();
		GLES20.glUniform4fv(muDigitColorHandle, 1, mDigitColor, 0);
		GLES20.glUniform1i(muUseDigitColorHandle, mUseDigitColor);
	}
	
	public void setDigitColor(Vector3 color) {
		mDigitColor[0] = color.x;
		mDigitColor[1] = color.y;
		mDigitColor[2] = color.z;
		mDigitColor[3] = 1.f;
	}
	
	/**
	 * Alpha is fixed at 1; parameter a is not stored.
	 */
	public void setDigitColor(float r, float g, float b, float a) {
		mDigitColor[0] = r;
		mDigitColor[1] = g;
		mDigitColor[2] = b;
		mDigitColor[3] = 1.f;
	}
	
	public void setDigitColor(int color) {
		// Packed colour channels are scaled to 0..1, e.g. 0x80 gives 128/255, about 0.502; alpha
		// is ignored.
		mDigitColor[0] = ((float)Color.red(color))/255;
		mDigitColor[1] = ((float)Color.green(color))/255;
		mDigitColor[2] = ((float)Color.blue(color))/255;
		mDigitColor[3] = 1.f;
	}
	
	public void setUseDigitColor(boolean useDigitColor) {
		// Stored as 1 or 0 to match the int uniform.
		if (useDigitColor) mUseDigitColor = 1; else mUseDigitColor = 0;
	}
	
}
