/*
 * Shader material that supplies four extra uniforms: a use-texture flag, an RGBA fill colour, and
 * a 4x4 matrix plus a vec4 taken from a MatrixColor5x5. setShaders looks up the uniform locations,
 * so it must run before useProgram uploads values to them. useProgram sends the current values on
 * every call. The matrix and vector arrays are fetched from the 5x5 matrix only at construction
 * and again when setMatrixColorModifier replaces it.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.graphics.Color;
import android.opengl.GLES20;

import com.zalravia.livewallpaper.retrolondonclock.R;
import com.zalravia.papaya3D.graphics.MatrixColor5x5;
import com.zalravia.papaya3D.graphics.MatrixColor5x5Factory;
import com.zalravia.papaya3D.materials.SimpleMaterial;
import com.zalravia.papaya3D.math.Vector3;

public class ClockBackgroundFilterSimpleMaterial extends SimpleMaterial {

	
	/**
	 * Defaults to opaque white.
	 */
	protected float[] mFillColor = new float[] { 1.f, 1.f, 1.f, 1.f };
	/**
	 * Starts as identity, so getColorMatrixModifier never returns null.
	 */
	protected MatrixColor5x5 mMatrixColor5x5  = MatrixColor5x5Factory.identity();
	protected float[] mMatrixColor = mMatrixColor5x5.getShaderMat4();
	protected float[] mVectorColor = mMatrixColor5x5.getShaderVec4();
	/**
	 * Kept as an int because it is sent with glUniform1i. It defaults to 0, so no texture until
	 * setUseTexture(true).
	 */
	protected int mUseTexture;
	
	protected int muUseTextureHandle;
	protected int muFillColorHandle;
	protected int muMatrixColorHandle;
	protected int muVectorColorHandle;
	
	public ClockBackgroundFilterSimpleMaterial() {
		super(R.raw.background_filter_simple_material_vertex,
				R.raw.background_filter_simple_material_fragment);
	}
	
	public ClockBackgroundFilterSimpleMaterial(int vertex_resID, int fragment_resID) {
		super(vertex_resID, fragment_resID);
	}
	
	public ClockBackgroundFilterSimpleMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	@Override
	public void useProgram() {
		// The base program is made current first; glUniform calls act on the current program, so
		// uploading before this would target the wrong one.
		super.useProgram();
		GLES20.glUniform1i(muUseTextureHandle, mUseTexture);
		GLES20.glUniform4fv(muFillColorHandle, 1, mFillColor, 0);
		GLES20.glUniformMatrix4fv(muMatrixColorHandle, 1, false, mMatrixColor, 0);
		GLES20.glUniform4fv(muVectorColorHandle, 1, mVectorColor, 0);
	}
	
	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);

		// Locations are read after the base class has set up the shaders, and useProgram uses them
		// later.
		muUseTextureHandle = getUniformLocation("uUseTexture");
		muFillColorHandle = getUniformLocation("uFillColor");
		muMatrixColorHandle	= getUniformLocation("uMatrixColor");
		muVectorColorHandle	= getUniformLocation("uVectorColor");
	}
	
	public void setFillColor(Vector3 color) {
		mFillColor[0] = color.x;
		mFillColor[1] = color.y;
		mFillColor[2] = color.z;
		mFillColor[3] = 1.f;
	}
	
	public void setFillColor(float r, float g, float b, float a) {
		mFillColor[0] = r;
		mFillColor[1] = g;
		mFillColor[2] = b;
		// Parameter a is not stored; alpha stays 1.
		mFillColor[3] = 1.f;
	}
	
	public void setFillColor(int color) {
		// Each channel of the packed int is scaled from 0..255 to 0..1, e.g. red 255 gives 1.0 and
		// 128 gives about 0.502; the int's alpha is ignored.
		mFillColor[0] = ((float)Color.red(color))/255;
		mFillColor[1] = ((float)Color.green(color))/255;
		mFillColor[2] = ((float)Color.blue(color))/255;
		mFillColor[3] = 1.f;
	}
	
	public void setUseTexture(boolean bUseTexture) {
		if (bUseTexture) mUseTexture = 1; else mUseTexture = 0;
	}
	
	public void setMatrixColorModifier(MatrixColor5x5 matrix) { 
		// A null matrix is ignored, keeping the previous matrix and its shader arrays.
		if (matrix != null) {
			mMatrixColor5x5 = matrix;
			mMatrixColor = mMatrixColor5x5.getShaderMat4();
			mVectorColor = mMatrixColor5x5.getShaderVec4();
		}
	}
	
	public MatrixColor5x5 getColorMatrixModifier() {
		return mMatrixColor5x5;
	}
}
