/*
 * Keeps an integer or float setting that the user picks with a seek bar in a dialog. The seek
 * bar's progress counts steps from the minimum. In int mode there is one step per integer, offset
 * by intMinValue, and in float mode the range is split into intervalLength steps. currentValue
 * holds the committed step and temporaryValue holds the step being edited. onProgressChanged
 * updates only temporaryValue, and onDialogClosed either commits and persists it or reverts it. A
 * lock state of 1 sends clicks to a selection listener instead of opening the dialog, and instance
 * saving keeps the lock state and any unconfirmed progress.
 */
package com.zalravia.papayagui.preference.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

public class SliderPreference extends DialogPreference implements ILockablePreference, SeekBar.OnSeekBarChangeListener {

	/**
	 * A slider step, not the stored value: int mode stores currentValue + intMinValue, and float
	 * mode scales it back into the float range.
	 */
	private int currentValue;
	/**
	 * The step shown while the dialog is open; it replaces currentValue only when the dialog is
	 * closed positively and the change listener accepts the value.
	 */
	private int temporaryValue;

	private SeekBar slider;

	private String textMin;
	private String textMax;

	/**
	 * Chooses which min/max pair is used and whether persistInt or persistFloat is called.
	 */
	private int dataType = INT_TYPE;

	private final static int INT_TYPE = 0;
    private final static int FLOAT_TYPE = 1;

	/**
	 * Number of slider steps between floatMinValue and floatMaxValue; only read in float mode.
	 */
	private int intervalLength = 100;

	private int intMinValue = 0;
	private int intMaxValue = 100;

	private float floatMinValue = 0.0f;
	private float floatMaxValue = 1.0f;

    private OnSelectionListener mListener;
    /**
     * A value of 1 is handled as locked by onClick, onBindView and isEnabled; the default of 3
     * takes none of those branches.
     */
    private int mLockState = 3;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeFromAttributes(context, attrs);
		this.setDialogLayoutResource(R.layout.slider_dialog_layout);
	}

	public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeFromAttributes(context, attrs);
		this.setDialogLayoutResource(R.layout.slider_dialog_layout);
	}

	@Override
	protected void onClick() {
		// When locked, no dialog opens: the listener gets the key and a null value, and without a
		// listener the click does nothing.
		if (mLockState == 1) {
			if (mListener != null) {
				mListener.onSelection(getKey(), null);
			}
		} else {
			super.onClick();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// if locked, disable all subviews of this view
		if (mLockState == 1) {
			PreferenceUtils.setEnabledStateOnViews(view, false);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		slider = (SeekBar) view.findViewById(R.id.slider);

		if (dataType == FLOAT_TYPE) {
			slider.setMax(intervalLength);
		} else {
			// One step per integer, e.g. min 5 and max 20 give a seek bar maximum of 15.
			slider.setMax(intMaxValue-intMinValue);
		}

		// Starting from temporaryValue rather than currentValue lets a dialog restored after a
		// configuration change show the unconfirmed position.
		slider.setProgress(temporaryValue);
		slider.setOnSeekBarChangeListener(this);

		((TextView) view.findViewById(R.id.textMinValue)).setText(textMin);
		((TextView) view.findViewById(R.id.textMaxValue)).setText(textMax);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// Converts steps back to a float, e.g. min 0, max 1, intervalLength 100 and 25 steps give
		// 0.25.
		float floatValue = floatMinValue
				+ ((floatMaxValue - floatMinValue) * ((float) temporaryValue / (float) intervalLength));

		// callChangeListener gets the value to be persisted and can veto the change; a vetoed or
		// cancelled edit falls to the else branch and the slider reverts to the committed value.
		if (positiveResult && currentValue != temporaryValue && callChangeListener(dataType == FLOAT_TYPE
				? (Object) floatValue : (Object) (temporaryValue + intMinValue))) {

			currentValue = temporaryValue;

			if (dataType == FLOAT_TYPE) {
				if (shouldPersist()) {
					persistFloat(floatValue);
				}
			} else {
				if (shouldPersist()) {
					persistInt(currentValue + intMinValue);
				}
			}
		} else {
			temporaryValue = currentValue;
		}
	}

    @Override
    public boolean isEnabled() {
        // A locked preference still reports itself enabled so that clicks keep reaching onClick
        // and the listener; its row views are disabled in onBindView instead.
        if (mLockState == 1) {
            return true;
        }

        return super.isEnabled();
    }

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {

		if (restore) {
			if (dataType == FLOAT_TYPE) {
				// E.g. a stored 0.25 with range 0 to 1 and 100 steps gives step 25; the int cast
				// truncates any fraction.
				currentValue = (int) ((getPersistedFloat(floatMinValue) - floatMinValue)
						* intervalLength / (floatMaxValue - floatMinValue));
			} else {
				// E.g. a stored 12 with min 5 gives step 7.
				currentValue = getPersistedInt(intMinValue) - intMinValue;
			}
		} else {
			if (dataType == FLOAT_TYPE) {
				// The default arrives as the string from onGetDefaultValue, so a non-numeric
				// default throws NumberFormatException here.
				float value = Float.valueOf((String) defaultValue);

				if (shouldPersist()) {
					persistFloat(value);
				}

				currentValue = (int) ((value - floatMinValue) * intervalLength / (floatMaxValue - floatMinValue));

			} else {
				int value = Integer.valueOf((String) defaultValue);

				if (shouldPersist()) {
					persistInt(value);
				}

				currentValue = value - intMinValue;

			}
		}

		// Keeps the dialog's starting position in step with the committed value.
		temporaryValue = currentValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Only user drags count, so setProgress calls made while binding or restoring never change
		// temporaryValue.
		if (fromTouch) {
			temporaryValue = value;
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

	public void setLockState(int lockState) {
		mLockState = lockState;
		notifyChanged();
	}

	public int getLockState() {
		return mLockState;
	}

	public void setOnSelectionListener(OnSelectionListener listener) {
		mListener = listener;
	}

	/**
	 * Reads dataType first, because the shared minValue and maxValue attributes are read as floats
	 * or as ints depending on it; missing labels fall back to "Min" and "Max".
	 */
	private void initializeFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SliderPreference, 0, 0);

		dataType = a.getInt(R.styleable.SliderPreference_dataType, dataType);

		if (dataType == FLOAT_TYPE) {
			intervalLength = a.getInt(
					R.styleable.SliderPreference_intervalLength, intervalLength);
			floatMinValue = a.getFloat(R.styleable.SliderPreference_minValue,
					floatMinValue);
			floatMaxValue = a.getFloat(R.styleable.SliderPreference_maxValue,
					floatMaxValue);

		} else {
			intMinValue = a.getInt(R.styleable.SliderPreference_minValue,
					intMinValue);
			intMaxValue = a.getInt(R.styleable.SliderPreference_maxValue,
					intMaxValue);
		}

		textMin = a.getString(R.styleable.SliderPreference_textMin);
		if (textMin == null) {
			textMin = "Min";
		}

		textMax = a.getString(R.styleable.SliderPreference_textMax);
		if (textMax == null) {
			textMax = "Max";
		}

		a.recycle();
	}

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);

        myState.myLockState = mLockState;
        myState.isDialogShowing = getDialog() != null && getDialog().isShowing();

        // tempProgress is written only while the dialog is showing, which matches the conditional
        // read in SavedState.
        if (myState.isDialogShowing) {
            myState.tempProgress = temporaryValue;
        }

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        mLockState = myState.myLockState;

        // Only a dialog that was open gets its unconfirmed position back.
        if (myState.isDialogShowing) {
            temporaryValue = myState.tempProgress;
            slider.setProgress(temporaryValue);
        }

        notifyChanged();
    }

    /**
     * Writes the lock state, a dialog flag and an optional progress after the parent state; the
     * Parcel constructor has to read them in exactly this order.
     */
    private static class SavedState extends Preference.BaseSavedState {

        int myLockState;
        boolean isDialogShowing;
        int tempProgress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            myLockState = source.readInt();
            isDialogShowing = source.readInt() != 0;

            if (isDialogShowing) {
                tempProgress = source.readInt();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(myLockState);
            dest.writeInt(isDialogShowing ? 1 : 0);

            if (isDialogShowing) {
                dest.writeInt(tempProgress);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
