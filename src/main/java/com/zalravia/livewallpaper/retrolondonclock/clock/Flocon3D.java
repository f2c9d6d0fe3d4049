/*
 * Scrolls a snow texture on a plane placed at the camera's x/y and the given depth.
 * setEffectDuration sets the per-frame steps, and each animate() then advances two texture offsets
 * and an angle and hands them to the SimpleFloconsMaterial, which mMaterial must be for any setter
 * here to work.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.math.MathUtil;

public class Flocon3D extends BaseClockBackground3D {

	private float t = 0;
	private float s = 0;
	private float ssin = 0;
	private float dt = 0;
	private float ds = 0;
	private float dAngle = 0;
	private float angle = 0;

	public Flocon3D(Camera camera, String objName, float zPosition) {
		super(camera, zPosition);

		setName(objName);
		setPosition(camera.getPosition().x, camera.getPosition().y, zPosition);
		setTransparentPreserveDepthBuffer(true);

	}

	public void setEffectDuration(final float fps, final float duration) {

		// One cycle per duration: at 30 fps over 10 s, dt is 1/300, so t wraps every 300 frames
		// and s, at half the step, every 600.
		dt = 1.0f / (fps * duration);
		ds = 0.5f * dt;
		// 2 * PI spread over the whole effect duration
		dAngle = (float) (2 * Math.PI) / (fps * duration);

	}

	public void setFloconsTransparency(float opacity) {

		((SimpleFloconsMaterial) mMaterial).setOpacityPattern(opacity);
	}

	public void setFloconsDensity(float scale) {

		((SimpleFloconsMaterial) mMaterial).setScalePattern(scale);
	}

	public void animate() {

		t -= dt;
		if (t < 0) {
			t += 1.0f;
		}

		s += ds;
		if (s > 1) {
			s -= 1.0f;
		}

		angle += dAngle;
		if (angle >= (float) (2 * Math.PI)) {
			angle = 0;
		}

		// Sine sway from 0 to 0.08, added only to the horizontal offset.
		ssin = (MathUtil.sin(angle) + 1.0f) * 0.04f;

		((SimpleFloconsMaterial) mMaterial).setShiftTexture(s+ssin, t);

	}

}
