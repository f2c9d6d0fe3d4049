package com.zalravia.papaya3D.materials;

import android.content.Context;
import android.opengl.GLES20;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.materials.textures.Texture;
import com.zalravia.papaya3D.materials.textures.TextureManager;
import com.zalravia.papaya3D.materials.textures.TextureType;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A shader program with its textures and settings. The program is built on the GL thread by
 * add(), which calls setShaders(..) with the shader sources; subclasses override setShaders to
 * look up their own uniforms after the base has linked, and useProgram to push them each time the
 * material is bound for an object.
 */
public abstract class AMaterial {

	private final String mVertexShader;
	private final String mFragmentShader;
	private String mMaterialName;
	/** 0 while no program is built. */
	private int mProgram;
	private int refCount = 0;

	/** One texture per TextureType slot. */
	protected final Texture[] mTextures = new Texture[TextureType.TYPES_COUNT];
	protected boolean mUseSingleColor;
	protected boolean mAlphaMaskingEnabled;
	protected float mAlphaMaskingThreshold = 0.5f;

	/** The object being drawn and its model-view-projection matrix, set by the renderer. */
	protected BaseObject3D mObject;
	protected final float[] mMVPMatrix = new float[16];

	private int muMVPMatrixHandle;
	private int muModelMatrixHandle;
	private int muColorHandle;
	private int muUseSingleColorHandle;
	private int muAlphaMaskingEnabledHandle;
	private int muAlphaMaskingThresholdHandle;
	private final int[] muTextureHandles = new int[TextureType.TYPES_COUNT];

	/**
	 * Shader sources read from two raw resources through the application context.
	 */
	public AMaterial(int vertexShaderRawId, int fragmentShaderRawId) {
		this(readRaw(vertexShaderRawId), readRaw(fragmentShaderRawId));
	}

	public AMaterial(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	private static String readRaw(int rawId) {
		Context context = GlobalApplicationData.getInstance().getApplicationContext();
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) > 0)
				out.write(buffer, 0, n);
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader resource " + rawId, e);
		}
	}

	public String getMaterialName() {
		return mMaterialName;
	}

	public void setMaterialName(String name) {
		mMaterialName = name;
	}

	/**
	 * Puts the texture in its TextureType slot, replacing what the slot held.
	 */
	public void addTexture(Texture texture, int slot) {
		mTextures[slot] = texture;
	}

	/**
	 * Shade with the object's own colour (BaseObject3D.setColor) instead of textures.
	 */
	public void setUseSingleColor(boolean useSingleColor) {
		mUseSingleColor = useSingleColor;
	}

	/**
	 * Fragments whose alpha is below the threshold are discarded.
	 */
	public void setAlphaMaskingEnabled(boolean enabled) {
		mAlphaMaskingEnabled = enabled;
	}

	public void setAlphaMaskingThreshold(float threshold) {
		mAlphaMaskingThreshold = threshold;
	}

	/**
	 * Compiles both shaders and links the program; called each time the program is built. The
	 * program is linked when this returns, so an override may call getUniformLocation after it.
	 */
	public void setShaders(String vertexShader, String fragmentShader) {
		int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program of " + mMaterialName + ": " + log);
		}
		mProgram = program;

		muMVPMatrixHandle = getUniformLocation("uMVPMatrix");
		muModelMatrixHandle = getUniformLocation("uMMatrix");
		muColorHandle = getUniformLocation("uColor");
		muUseSingleColorHandle = getUniformLocation("uUseSingleColor");
		muAlphaMaskingEnabledHandle = getUniformLocation("uAlphaMaskingEnabled");
		muAlphaMaskingThresholdHandle = getUniformLocation("uAlphaMaskingThreshold");
		for (int i = 0; i < TextureType.TYPES_COUNT; i++)
			muTextureHandles[i] = getUniformLocation("uTexture" + i);
	}

	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader of " + mMaterialName + ": " + log);
		}
		return shader;
	}

	protected int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(mProgram, name);
	}

	/**
	 * The renderer names the object about to be drawn before it binds the material.
	 */
	public void setObjectToDraw(BaseObject3D object, float[] mvpMatrix) {
		mObject = object;
		System.arraycopy(mvpMatrix, 0, mMVPMatrix, 0, 16);
	}

	/**
	 * Binds the program, its textures and the drawn object's matrices and colour. A material that
	 * was removed, or never registered with MaterialManager, is built here first.
	 */
	public void useProgram() {
		if (mProgram == 0)
			add();
		GLES20.glUseProgram(mProgram);
		for (int i = 0; i < TextureType.TYPES_COUNT; i++) {
			if (mTextures[i] != null) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(mTextures[i].getGLTextureType(), mTextures[i].getTextureId());
				GLES20.glUniform1i(muTextureHandles[i], i);
			}
		}
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		if (mObject != null) {
			GLES20.glUniformMatrix4fv(muModelMatrixHandle, 1, false, mObject.getWorldMatrix(), 0);
			GLES20.glUniform4fv(muColorHandle, 1, mObject.getColor(), 0);
		}
		GLES20.glUniform1i(muUseSingleColorHandle, mUseSingleColor ? 1 : 0);
		GLES20.glUniform1i(muAlphaMaskingEnabledHandle, mAlphaMaskingEnabled ? 1 : 0);
		GLES20.glUniform1f(muAlphaMaskingThresholdHandle, mAlphaMaskingThreshold);
	}

	/**
	 * Counts a use in this frame; the textures are marked used too.
	 */
	void countUpRef() {
		refCount++;
		for (int i = 0; i < TextureType.TYPES_COUNT; i++)
			TextureManager.getInstance().notifyTextureUsed(mTextures[i]);
	}

	void invalidate() {
		refCount = 0;
	}

	boolean isUsed() {
		return refCount > 0;
	}

	/**
	 * Builds the program if it is not built yet.
	 */
	void add() {
		if (mProgram == 0)
			setShaders(mVertexShader, mFragmentShader);
	}

	/**
	 * Deletes the program; a later add() builds it again.
	 */
	void remove() {
		if (mProgram != 0)
			GLES20.glDeleteProgram(mProgram);
		mProgram = 0;
	}
}
