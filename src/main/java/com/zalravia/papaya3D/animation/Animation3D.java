package com.zalravia.papaya3D.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * An animation over a duration, advanced by the scene it is registered with (one update per
 * frame). Subclasses apply the interpolated time in applyTransformation.
 */
public abstract class Animation3D {

	private long mDuration;
	private Interpolator mInterpolator = new LinearInterpolator();
	private final ArrayList<IAnimation3DListener> mListeners = new ArrayList<IAnimation3DListener>();
	private boolean mPlaying;
	/** Milliseconds played so far. */
	private double mElapsed;

	public void setDuration(long milliseconds) {
		mDuration = milliseconds;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	public void registerListener(IAnimation3DListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Starts from the beginning.
	 */
	public void play() {
		mElapsed = 0;
		mPlaying = true;
		for (int i = 0; i < mListeners.size(); i++)
			mListeners.get(i).onAnimationStart(this);
	}

	/**
	 * Stops and rewinds; the target stays where it is and no end is reported.
	 */
	public void reset() {
		mPlaying = false;
		mElapsed = 0;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/**
	 * Advances by deltaTime seconds if playing. At the end the animation stops before the
	 * listeners hear of it, so they may play it again.
	 */
	public void update(float deltaTime) {
		if (!mPlaying)
			return;
		mElapsed += deltaTime * 1000.0;
		float t = mDuration <= 0 ? 1f : (float) Math.min(mElapsed / mDuration, 1.0);
		double interpolatedTime = mInterpolator.getInterpolation(t);
		applyTransformation(interpolatedTime);
		for (int i = 0; i < mListeners.size(); i++)
			mListeners.get(i).onAnimationUpdate(this, interpolatedTime);
		if (t >= 1f) {
			mPlaying = false;
			for (int i = 0; i < mListeners.size(); i++)
				mListeners.get(i).onAnimationEnd(this);
		}
	}

	protected abstract void applyTransformation(double interpolatedTime);
}
