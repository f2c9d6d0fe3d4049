/*
 * Holds the image data and sampling settings of one 2D OpenGL texture, and creates, refills or
 * deletes it on the GL side. The image data is either a Bitmap or a ByteBuffer. With a Bitmap,
 * size and format are read from it at upload, while a ByteBuffer needs width, height and format
 * set beforehand. A reference count, raised by countUpRef and reset by invalidate, tells
 * TextureManager whether to upload the texture or delete it. addInOpenGLMemory must run before
 * replace, and the GL calls need a current GL context on the calling thread.
 */
package com.zalravia.papaya3D.materials.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Texture {

    /**
     * GL texture name, or -1 while no GL texture exists; set after a successful upload and reset
     * on removal.
     */
    protected int mTextureId;
    protected int mWidth;
    protected int mHeight;
    /**
     * GL pixel format, GL_RGBA or GL_RGB when read from a Bitmap; it must be set by hand for
     * ByteBuffer data.
     */
    protected int mBitmapFormat;
    protected boolean mMipmap;
    /**
     * When true, the upload drops the image data afterwards, so a later replace throws for lack of
     * data.
     */
    protected boolean mShouldRecycle;
    protected String mTextureName;
    protected WrapType mWrapType;
    protected FilterType mFilterType;
    protected int mGLTextureType;

    protected int mResourceId;
    protected Bitmap mBitmap;
    protected ByteBuffer mByteBuffer;
    /**
     * Uses counted since the last invalidate; only whether it is above zero matters.
     */
    protected int refCount = 0;

    /**
     * Package-private constructor, so instances are made inside this package, as TextureFactory
     * does.
     */
    Texture(String textureName) {
        mTextureId = -1;
        mTextureName = textureName;
        mGLTextureType = GLES20.GL_TEXTURE_2D;
        mMipmap = true;
        mShouldRecycle = false;
        mWrapType = WrapType.REPEAT;
        mFilterType = FilterType.LINEAR;
    }

    void countUpRef() {
        refCount++;
    }

    void countDownRef() {
        refCount--;
    }

    /**
     * countDownRef can bring a used texture back to unused once the count falls to zero.
     */
    boolean isUsed() {
        return refCount > 0;
    }

    /**
     * After this, only uses reported from now on keep the texture alive in
     * TextureManager.updateAllTextures.
     */
    public void invalidate() {
        refCount = 0;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void setTextureId(int id) {
        mTextureId = id;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getBitmapFormat() {
        return mBitmapFormat;
    }

    public void setBitmapFormat(int format) {
        mBitmapFormat = format;
    }

    public boolean isMipmap() {
        return mMipmap;
    }

    public void setMipmap(boolean mipmap) {
        mMipmap = mipmap;
    }

    public boolean willRecycle() {
        return mShouldRecycle;
    }

    public void shouldRecycle(boolean recycle) {
        mShouldRecycle = recycle;
    }

    public String getTextureName() {
        return mTextureName;
    }

    public void setTextureName(String name) {
        mTextureName = name;
    }

    public WrapType getWrapType() {
        return mWrapType;
    }

    public void setWrapType(WrapType wrapType) {
        mWrapType = wrapType;
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    public void setFilterType(FilterType filterType) {
        mFilterType = filterType;
    }

    public int getGLTextureType() {
        return mGLTextureType;
    }

    public void setGLTextureType(int type) {
        mGLTextureType = type;
    }

    public void setResourceId(int id) {
        mResourceId = id;
    }

    public int getResourceId(){
        return mResourceId;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }
    public void setByteBuffer(ByteBuffer byteBuffer) {
        mByteBuffer = byteBuffer;
    }

    public ByteBuffer getByteBuffer(){
        return mByteBuffer;
    }

    /**
     * If mTextureId already names a live GL texture, this returns at once, so repeated calls do
     * nothing.
     */
    void addInOpenGLMemory() {

        if (GLES20.glIsTexture(mTextureId))
            return;

        // A Bitmap or a non-empty ByteBuffer is required; a buffer with limit zero counts as no
        // data.
        if ((mBitmap == null) && (mByteBuffer == null || mByteBuffer.limit() == 0))
            throw new RuntimeException("Texture could not be added because there is no Bitmap or ByteBuffer set.");
        if (mBitmap != null) {
            // Only ARGB_8888 maps to GL_RGBA; every other Bitmap config is uploaded as GL_RGB.
            mBitmapFormat = mBitmap.getConfig() == Bitmap.Config.ARGB_8888 ? GLES20.GL_RGBA
                    : GLES20.GL_RGB;
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }

        int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        final int textureId = textureHandle[0];

        // A non-positive id means GL handed out no usable texture name.
        if (textureId <= 0)
            throw new RuntimeException("Couldn't generate an OpenGL id for the texture.");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // The minification filter combines mipmapping with filter type: LINEAR with mipmaps gives
        // GL_LINEAR_MIPMAP_LINEAR, NEAREST with mipmaps gives GL_NEAREST_MIPMAP_NEAREST, and
        // without mipmaps it is plain GL_LINEAR or GL_NEAREST.
        if (isMipmap()) {
            if (mFilterType == FilterType.LINEAR)
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR_MIPMAP_LINEAR);
            else
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST_MIPMAP_NEAREST);
        } else if (mFilterType == FilterType.LINEAR)
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
        else
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);

        // Magnification never uses mipmaps, so only GL_LINEAR or GL_NEAREST apply here.
        if (mFilterType == FilterType.LINEAR)
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
        else
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);

        // Wrap mode is set the same on both axes; CLAMP maps to GL_CLAMP_TO_EDGE.
        if (mWrapType == WrapType.REPEAT) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_REPEAT);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
        }

        if (mBitmap == null) {
            // A ByteBuffer carries no size or format of its own, so a zero in any of them aborts,
            // and the generated name is deleted first so it is not left behind.
            if (mWidth == 0 || mHeight == 0 || mBitmapFormat == 0) {
                GLES20.glDeleteTextures(1, textureHandle, 0);
                throw new RuntimeException(
                        "Could not create ByteBuffer texture. One or more of the following " +
                                "properties haven't been set: width, height or bitmap format.");
            }
            // Internal and pixel format are the same, with one unsigned byte per channel, so a 4x2
            // RGBA texture reads 32 bytes from the buffer.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapFormat, mWidth, mHeight, 0,
                    mBitmapFormat, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
        } else {
            // GLUtils takes the pixels and their type from the Bitmap; mBitmapFormat is passed as
            // the internal format.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmapFormat, mBitmap, 0);
        }

        // Mipmaps are built only after level 0 is filled, since glGenerateMipmap derives them from
        // it.
        if (isMipmap())
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        // The id is stored only after the upload succeeds, so an exception above leaves the
        // texture marked as absent.
        mTextureId = textureId;

        // With recycling on, the Bitmap memory is freed and both data references are dropped. The
        // texture can still be drawn but no longer replaced.
        if (mShouldRecycle) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mByteBuffer != null) {
                mByteBuffer = null;
            }
        }

        // Unbinding leaves the 2D binding at 0 for whatever GL code runs next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    void removeFromOpenGLMemory() {

        // glIsTexture keeps an id that was never created or is already freed, such as -1, out of
        // glDeleteTextures.
        if(GLES20.glIsTexture(mTextureId)) {
            int[] textures = {mTextureId};
            GLES20.glDeleteTextures(1, textures, 0);
        }
        // -1 marks that no OpenGL texture exists, as in the constructor; the freed id may go to
        // another texture.
        mTextureId = -1;
    }

    /**
     * Refills the existing GL texture in place with sub-image uploads, which cannot change size or
     * format, hence the checks below. mTextureId must already name the texture.
     */
    void replace() {

        if ((mBitmap == null) && (mByteBuffer == null || mByteBuffer.limit() == 0))
            throw new RuntimeException("Texture could not be replaced because there is no Bitmap or ByteBuffer set.");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        if (mBitmap != null) {
            final int bitmapFormat = mBitmap.getConfig() == Bitmap.Config.ARGB_8888 ? GLES20.GL_RGBA
                    : GLES20.GL_RGB;

            // Size is compared with the values stored at upload, so a 256x256 texture rejects a
            // 256x128 bitmap.
            if (mBitmap.getWidth() != mWidth || mBitmap.getHeight() != mHeight) {
                throw new RuntimeException(
                        "Texture could not be updated because the texture size is "
                                + "different from the original.");
            }
            // Format is derived as in addInOpenGLMemory, so an RGB_565 bitmap gives GL_RGB and
            // cannot refill an RGBA texture.
            if(bitmapFormat != mBitmapFormat) {
                throw new RuntimeException(
                        "Texture could not be updated because the bitmap format is different from the original");
            }

            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mBitmap, mBitmapFormat,
                    GLES20.GL_UNSIGNED_BYTE);
        } else if (mByteBuffer != null) {
            if (mWidth == 0 || mHeight == 0 || mBitmapFormat == 0) {
                throw new RuntimeException("Could not update ByteBuffer texture. One or more of the following " +
                        "properties haven't been set: width, height or bitmap format");
            }
            // The buffer must hold at least width x height pixels in mBitmapFormat, one byte per
            // channel.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mWidth, mHeight, mBitmapFormat,
                    GLES20.GL_UNSIGNED_BYTE, mByteBuffer);

        }

        // Mipmaps are rebuilt so the lower levels match the new pixels.
        if (mMipmap)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Frees only the CPU-side image data; any GL texture is left as it is, which is why
     * TextureManager also calls removeFromOpenGLMemory.
     */
    void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mByteBuffer != null) {
            ((Buffer) mByteBuffer).clear();
            mByteBuffer = null;
        }
    }

    public enum WrapType {
        CLAMP, REPEAT
    }

    public enum FilterType {
        NEAREST, LINEAR
    }

    public static class TextureException extends Exception {

        private static final long serialVersionUID = -4218033240897223177L;

        public TextureException() {
            super();
        }

        public TextureException(String message) {
            super(message);
        }

        public TextureException(Throwable throwable) {
            super(throwable);
        }

        public TextureException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
