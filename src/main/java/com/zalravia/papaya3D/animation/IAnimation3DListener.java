package com.zalravia.papaya3D.animation;

/**
 * Told what an Animation3D does.
 */
public interface IAnimation3DListener {

	void onAnimationEnd(Animation3D animation);

	void onAnimationRepeat(Animation3D animation);

	void onAnimationStart(Animation3D animation);

	/**
	 * Each frame while playing, with the interpolated time (0 at the start, 1 at the end).
	 */
	void onAnimationUpdate(Animation3D animation, double interpolatedTime);
}
