/*
 * A checkbox preference with a lock state. While the state is 1, a click leaves the checked value
 * alone and only reports the preference key to the selection listener, and the bound views are
 * drawn disabled. isEnabled returns true while locked, so the row still takes the click that
 * reaches onClick. setLockState and onRestoreInstanceState both call notifyChanged so the row is
 * rebound with the new state, and the state is carried across instance-state save and restore by
 * SavedState.
 */
package com.zalravia.papayagui.checkbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

@SuppressWarnings("deprecation")
public class CheckBoxPreferenceCompatibility extends CheckBoxPreference implements ILockablePreference {
    private OnSelectionListener mListener;
    /**
     * Only the value 1 changes behaviour in this class; the starting value 3 behaves like every
     * other non-1 value, as unlocked.
     */
    private int mLockState = 3;
    
    public CheckBoxPreferenceCompatibility(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onClick() {
        // 잠금 상태(1)에서는 값을 바꾸지 않고 리스너에 알림
        if (mLockState == 1) {
            if (mListener != null) {
                // The selection value is passed as null, so the key alone tells the listener which
                // locked preference was tapped.
                mListener.onSelection(this.getKey(), null);
            }
        } else {
            super.onClick();
        }
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        if (mLockState == 1) {
            // This runs after super.onBindView so the disabled look replaces the enabled state
            // that binding applied, since isEnabled reports true while locked.
            PreferenceUtils.setEnabledStateOnViews(view, false);
        }
    }
    
    @Override
    public boolean isEnabled() {
        return (mLockState == 1) ? true : super.isEnabled();
    }
    
    @Override
    public void setLockState(int state) {
        mLockState = state;
        // notifyChanged causes a rebind, so onBindView applies or drops the disabled look for the
        // new state.
        notifyChanged();
    }
    
    @Override
    public int getLockState() {
        return mLockState;
    }
    
    @Override
    public void setOnSelectionListener(OnSelectionListener listener) {
        mListener = listener;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.myLockState = mLockState;
        return myState;
    }
 
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built by onSaveInstanceState above; any other Parcelable
        // type would throw ClassCastException.
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        
        mLockState = myState.myLockState;
        notifyChanged();
    }
    
    private static class SavedState extends Preference.BaseSavedState {
        public SavedState(Parcelable source) {
            super(source);
        }
        
        /**
         * Reads in the same order writeToParcel writes: the base state first, then the lock int.
         */
        public SavedState(Parcel source) {
            super(source);
            myLockState = source.readInt();
        }
        
        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(myLockState);
        }
        
        int myLockState;
        
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
