/*
 * Adds a specular highlight to the lit material base. The overridden setShaders looks up the
 * shininess and specular-colour uniforms once the base has linked, and useProgram pushes them
 * after the base has bound the program and the object's lights, so a setter takes effect at the
 * next bind.
 */
package com.zalravia.papaya3D.materials;

import android.opengl.GLES20;

import com.zalravia.papaya3D.R;
import com.zalravia.papaya3D.math.Vector3;

/**
 * Lit per pixel with a specular highlight of the given colour and shininess (the exponent).
 */
public class PhongMaterial extends AAdvancedMaterial {

	protected float mShininess = 96f;
	protected final float[] mSpecularColor = { 1, 1, 1, 1 };

	private int muShininessHandle;
	private int muSpecularColorHandle;

	public PhongMaterial() {
		super(R.raw.phong_material_vertex, R.raw.phong_material_fragment);
	}

	public void setShininess(float shininess) {
		mShininess = shininess;
	}

	public void setSpecularColor(Vector3 color) {
		// Alpha is fixed at 1 here.
		setSpecularColor(color.x, color.y, color.z, 1f);
	}

	public void setSpecularColor(float r, float g, float b, float a) {
		mSpecularColor[0] = r;
		mSpecularColor[1] = g;
		mSpecularColor[2] = b;
		mSpecularColor[3] = a;
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);
		// The program exists only after the base call.
		muShininessHandle = getUniformLocation("uShininess");
		muSpecularColorHandle = getUniformLocation("uSpecularColor");
	}

	@Override
	public void useProgram() {
		super.useProgram();
		// Uniforms go to the program bound just above.
		GLES20.glUniform1f(muShininessHandle, mShininess);
		GLES20.glUniform4fv(muSpecularColorHandle, 1, mSpecularColor, 0);
	}
}
