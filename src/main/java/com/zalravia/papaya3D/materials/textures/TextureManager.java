/*
 * Keeps one process-wide list of textures and decides on each update which ones stay in GL memory.
 * Callers reset every count with invalidateAllTextures, report uses through notifyTextureUsed,
 * then call updateAllTextures. That call uploads each used texture, while each unused one is taken
 * off the list, deleted from GL and stripped of its image data. getInstance creates the instance
 * lazily, with no locking.
 */
package com.zalravia.papaya3D.materials.textures;

import android.opengl.GLES20;
import android.util.Log;

import com.zalravia.papaya3D.renderer.PapayaRenderer;

import java.util.ArrayList;

/**
 * Singleton
 *
 */
public class TextureManager {

    private static TextureManager instance = null;
    private ArrayList<Texture> mTextureList;
    private boolean DEBUG = false;

    private TextureManager() {
        mTextureList = new ArrayList<Texture>();
    }

    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }

        return instance;
    }

    public void notifyTextureUsed(Texture texture) {
        if (texture != null) {
            texture.countUpRef();
        }
    }

    public void invalidateAllTextures() {
        for (int i = 0; i < mTextureList.size(); ++i)
            mTextureList.get(i).invalidate();
    }

    public void updateAllTextures() {
        // i moves on only for kept textures, since remove(i) shifts the next one into slot i.
        for (int i = 0; i < mTextureList.size();) {
            if (DEBUG) {
                Log.d("Papaya3D"," > TextureManager - updateAllTextures(): list size = " + mTextureList.size());
                Log.d("Papaya3D"," > TextureManager - updateAllTextures(): i = " + i);
            }

            Texture texture = mTextureList.get(i);
            if (texture.isUsed()) {
                // Textures already in GL memory return early, so only newly used ones are uploaded
                // here.
                texture.addInOpenGLMemory();
                i++;
            } else {
                // Remove texture from texture manager
                mTextureList.remove(i);
                // Remove texture from OpenGL memory
                texture.removeFromOpenGLMemory();
                // Remove image data
                texture.release();
            }
        }
        if (DEBUG) Log.d("Papaya3D"," > TextureManager - updateAllTextures(): texture count = " + mTextureList.size());
    }

    public void clear() {

        final int count = mTextureList.size();
        // Ids are gathered so one glDeleteTextures call frees them all. GL ignores names that are
        // not textures, such as the -1 of one never uploaded.
        final int[] texturesId = new int[count];
        for (int i = 0; i < count; i++) {
            final Texture texture = mTextureList.get(i);
            texture.release();
            texturesId[i] = texture.getTextureId();
        }

        // The GL delete runs only when PapayaRenderer reports a context; the list is emptied
        // either way.
        if (PapayaRenderer.hasGLContext()) {
            GLES20.glDeleteTextures(count, texturesId, 0);
        }
        mTextureList.clear();
    }

    /**
     * Linear search by exact name; returns the first match, or null.
     */
    public Texture getTexture(String textureName) {

        for (int i = 0; i < mTextureList.size(); i++) {
            Texture texture = mTextureList.get(i);
            if(texture.getTextureName().equals(textureName)) {
                return texture;
            }
        }

        return null;
    }

    /**
     * No duplicate check is made; TextureFactory looks the name up before adding.
     */
    void addTexture(Texture texture) {
        mTextureList.add(texture);
    }

}
