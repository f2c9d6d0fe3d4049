/*
 * Abstract base for the clock models. It holds the hand angles driven by the time, the day/night
 * and ringing flags and an optional background, and leaves building, animation, light mode and
 * ringing to subclasses. The FPS read from preferences at construction sets how many setTime calls
 * pass between real clock reads. If setTime runs once per frame, the time is therefore sampled
 * about every 100 ms, whatever the frame rate. Subclasses read the protected angle and time fields
 * to draw.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.text.format.Time;

import com.zalravia.livewallpaper.retrolondonclock.PreferenceManager;
import com.zalravia.papaya3D.BaseObject3D;

//abstract so can't be instantiate using "new" but still inherit from Object3D and can be used everywhere
public abstract class BaseClock3D extends BaseObject3D {
    protected ClockBackground3D background;

    protected PreferenceManager prefs;

    protected float mFPS = 30f;
    protected float mHours = 0;
    protected float mMinutes = 0;
    protected float mSeconds = 0;
    private int mSec = 0;
    protected int mLoopTimeRequest = 1;
    protected int mCurrentTimeRequest = 0;
    protected float mDeltaTimeRequest = 100f;
    protected float mAngleHandleSecond = 0;
    protected float mAngleHandleMinutes = 0;
    protected float mAngleHandleHours = 0;

    protected boolean mHasHandles = true;
    protected boolean mIsDayMode = true;
    protected boolean mHasNightMode = false;
    protected boolean mHasRinging = false;

    public BaseClock3D(boolean hasHandles) {
        super();
        prefs = PreferenceManager.getInstance();
        setFPS(prefs.fps);
        mHasHandles = hasHandles;
    }

    public BaseClock3D(String name, boolean hasHandles) {
        super(name);
        prefs = PreferenceManager.getInstance();
        setFPS(prefs.fps);
        mHasHandles = hasHandles;
    }

    public abstract void init();

    public abstract void animate();

    public abstract void toggleLightMode();

    public abstract void setLightMode(boolean dayMode, boolean fadeMode);

    public abstract void setRinging();

    public abstract void addChildAndLight(BaseObject3D object, int lightType);

    /* -----------------------------------------------------------------------------
     * Class Base
     */
    public void setFPS(float ffps) {
        mFPS = ffps;
        // With mDeltaTimeRequest at 100 ms this equals fps / 10, truncated; e.g. 30 fps gives 3
        // calls per refresh. Below 10 fps it is 0, and setTime then refreshes on every call.
        mLoopTimeRequest = (int) (mDeltaTimeRequest * mFPS / 1000f);
        // Resetting the counter means the first refresh comes on the third setTime call after
        // setFPS at 30 fps.
        mCurrentTimeRequest = mLoopTimeRequest;
    }

    public void setBackGround(BaseObject3D _background) {
        // Any other type, including null, clears the background, because instanceof is false for
        // null.
        if (_background instanceof ClockBackground3D) {
            background = (ClockBackground3D) _background;
        } else {
            background = null;
        }
    }

    public boolean getIsNightModeActive() {
        return !mIsDayMode;
    }

    public boolean getIsDayModeActive() {
        return mIsDayMode;
    }

    public boolean getLightMode() {
        return mIsDayMode;
    }

    public boolean getHasNightMode() {
        return mHasNightMode;
    }

    public boolean getHasRingingMode() {
        return mHasRinging;
    }

    public void setTime(Time theTime) {
        if (theTime == null) {
            return;
        }

        // A null Time returns before this line, so it does not use up a countdown step.
        mCurrentTimeRequest = mCurrentTimeRequest - 1;
        if (mCurrentTimeRequest <= 0) {
            mCurrentTimeRequest = mLoopTimeRequest;

            theTime.setToNow();
            mHours = theTime.hour;
            mMinutes = theTime.minute;
            mSec = theTime.second;

            //Clamp out-of-range second values (e.g. 60) to 0
            if (mSec > 59) {
                mSeconds = 0;
            } else {
                mSeconds = mSec;
            }

            // Clocks without handles still update the time fields but leave the angles unchanged.
            if (mHasHandles) {
                // Angles are in degrees. At 3:15:30 the second hand is 180, the minute hand (15 +
                // 0.5) * 6 = 93 and the hour hand (3 + 930/3600) * 30 = 97.75. Hour 15 gives
                // 457.75, which is one full turn beyond 97.75.
                mAngleHandleSecond = mSeconds * 6f; // * (360f/60f);
                //also animate minutes following seconds value
                mAngleHandleMinutes = (mMinutes + mSeconds / 60f) * 6f; // * (360f/60f);
                //also animate hours following minutes+seconds values
                mAngleHandleHours = (mHours + (mMinutes * 60f + mSeconds) / 3600f) * 30f; //* (360f/12f);
            }
        }
    }
}
