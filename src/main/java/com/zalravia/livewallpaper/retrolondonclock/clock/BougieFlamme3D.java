/*
 * A 3D object whose animation and settings all forward to its material, cast to
 * SimpleFlameTextureMaterial. animate advances the flame by one frame step per call, and the
 * setters configure frame choice, frame timing, skew and color threshold. A material of any other
 * type makes these calls throw ClassCastException, and a null material throws
 * NullPointerException, so the material must be set before any of them runs.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.BaseObject3D;

public class BougieFlamme3D extends BaseObject3D {
    public BougieFlamme3D() {
        super();
    }

    public BougieFlamme3D(final String pName) {
        super(pName);
    }

    public void animate() {
        ((SimpleFlameTextureMaterial) mMaterial).nextFrame();
    }

    public void setFrameTexture(int frameIndex) {
        ((SimpleFlameTextureMaterial) mMaterial).setFrameTexture(frameIndex);
    }

    public void setFrameDelay(float fps, float delay, int pMaxFrames) {
        ((SimpleFlameTextureMaterial) mMaterial).setFrameDelay(fps, delay, pMaxFrames);
    }

    public void setSkewProperties(float fps, float delay, float maxSkew) {
        ((SimpleFlameTextureMaterial) mMaterial).setSkewProperties(fps, delay, maxSkew);
    }

    public void setColorThreshold(float pColorThreshold) {
        ((SimpleFlameTextureMaterial) mMaterial).setColorThreshold(pColorThreshold);
    }
}
