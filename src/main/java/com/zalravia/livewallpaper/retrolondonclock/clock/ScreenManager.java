/*
 * Static holder of the drawing surface size, filled by initializeFromSurface and read through
 * static getters. Before that call, the ratio is 1 and portrait is true.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

public class ScreenManager {
	private static boolean mInitialized = false;
	private static float mRatioWidthOnHeight = 1;
	private static float mScreenWidth = 0;
	private static float mScreenHeight = 0;
	private static float mScreenMaxSize = 0;
	private static boolean mIsPortrait = true;
	
	private ScreenManager() {
	}

	
	
	public static void initializeFromSurface(float screenWidth, float screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mRatioWidthOnHeight = mScreenWidth/mScreenHeight;
		
		if (mScreenWidth >= mScreenHeight) {
			mScreenMaxSize = mScreenWidth;
		}
		
		else {
			mScreenMaxSize = mScreenHeight;
		}
	
		// A square surface, with a ratio of exactly 1, counts as portrait; 1080x1920 gives 0.5625,
		// which is portrait.
		if (mRatioWidthOnHeight <= 1) {
			mIsPortrait = true;
		}
		else {
			mIsPortrait = false;
		}

		mInitialized = true;
	}

	

	public static boolean getIsPortrait() {

		return mIsPortrait;
	}

	public static float getRatioWidthOnHeight() {

		return mRatioWidthOnHeight;
	}


}
