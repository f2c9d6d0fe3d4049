/*
 * Scene object whose methods only forward to its material, so mMaterial must be a
 * SimpleGlowStarMaterial or each call fails on the cast. animate reads the light's current flicker
 * value, so each frame it should run after the light's own animate, and only once setLight and
 * setPowerEffet have been called.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.math.Vector3;

public class GlowStar3D extends BaseObject3D {
	
	
	public GlowStar3D() {

		super();
	}

	public GlowStar3D(final String scene_graph_name) {

		super(scene_graph_name);
	}

	public void setLight(final PointLightFlickering light) {

		((SimpleGlowStarMaterial) mMaterial).setLight(light);
	}
	
	public void setPowerEffet(final float power) {

		((SimpleGlowStarMaterial) mMaterial).setPowerEffet(power);
	}
	
	public void setLightColor(final Vector3 color) {

		((SimpleGlowStarMaterial) mMaterial).setLightColor(color);
	}
	
	public void setLightColor(final float r, final float g, final float b, final float a) {

		((SimpleGlowStarMaterial) mMaterial).setLightColor(r,g,b,a);
	}
	
	public void setLightColor(int color) {

		((SimpleGlowStarMaterial) mMaterial).setLightColor(color);
	}
	
	public void animate() {
		((SimpleGlowStarMaterial) mMaterial).animate();

	}

}
