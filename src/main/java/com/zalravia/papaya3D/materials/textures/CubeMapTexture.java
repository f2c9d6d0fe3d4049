/*
 * Uploads six face bitmaps into one GL cube-map texture, with clamped edges and no mipmaps.
 * setBitmaps must be called before addInOpenGLMemory. That method makes a texture id, uploads the
 * faces, records the size and, when recycling is on, frees the bitmaps through release.
 */
package com.zalravia.papaya3D.materials.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Six square faces in the order +X, -X, +Y, -Y, +Z, -Z, uploaded as one cube map.
 */
public class CubeMapTexture extends Texture {

	private int[] mResourceIds;
	private Bitmap[] mBitmaps;

	CubeMapTexture(String textureName) {
		super(textureName);
		mGLTextureType = GLES20.GL_TEXTURE_CUBE_MAP;
		mMipmap = false;
		mWrapType = WrapType.CLAMP;
	}

	public void setResourceIds(int[] resourceIds) {
		mResourceIds = resourceIds;
	}

	public void setBitmaps(Bitmap[] bitmaps) {
		mBitmaps = bitmaps;
	}

	@Override
	void addInOpenGLMemory() {
		// If mTextureId already names a GL texture, nothing is uploaded again.
		if (GLES20.glIsTexture(mTextureId))
			return;
		if (mBitmaps == null)
			throw new RuntimeException("Cube map could not be added because there are no bitmaps set.");
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] <= 0)
			throw new RuntimeException("Couldn't generate an OpenGL id for the cube map.");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureHandle[0]);
		int filter = mFilterType == FilterType.LINEAR ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// The six face targets are consecutive GL constants, so mBitmaps[i] goes to POSITIVE_X + i
		// and the array must hold exactly +X, -X, +Y, -Y, +Z, -Z.
		for (int i = 0; i < 6; i++)
			GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, mBitmaps[i], 0);
		// The texture size is read from the first face only.
		mWidth = mBitmaps[0].getWidth();
		mHeight = mBitmaps[0].getHeight();
		mTextureId = textureHandle[0];
		if (mShouldRecycle)
			release();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);
	}

	@Override
	void release() {
		if (mBitmaps != null) {
			for (int i = 0; i < mBitmaps.length; i++)
				if (mBitmaps[i] != null)
					mBitmaps[i].recycle();
			// Clearing the array makes a repeated release do nothing.
			mBitmaps = null;
		}
	}
}
