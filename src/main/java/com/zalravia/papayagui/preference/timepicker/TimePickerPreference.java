/*
 * Stores a time of day as one packed integer: the hour sits above bit 8 and the minute in the low
 * 8 bits, so 14:05 becomes 14 * 256 + 5 = 3589. onSetInitialValue unpacks that integer, or the
 * "H:M" default string, into savedHour and savedMinute. onBindView shows the time in the row,
 * using AM/PM when the system is not set to 24-hour format. The dialog edits it with a TimePicker
 * and saves it on a positive close only if it changed. A lock state of 1 sends clicks to a
 * selection listener, and instance saving keeps the lock state and the picker's unconfirmed time.
 */
package com.zalravia.papayagui.preference.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

public class TimePickerPreference extends DialogPreference implements ILockablePreference {

    private OnSelectionListener mListener;

	/**
	 * Hour on a 24-hour clock, the same form that the TimePicker hour getters and setters use.
	 */
	private int savedHour;
	private int savedMinute;
    private int mLockState = 3;

	private TimePicker timePicker;

	/**
	 * Decodes to 00:00 when nothing has been persisted yet.
	 */
	private final static int DEFAULT_TIME = 0;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.setDialogLayoutResource(R.layout.timepicker_dialog_layout);
		this.setWidgetLayoutResource(R.layout.timepicker_widget_layout);
	}

	public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.setDialogLayoutResource(R.layout.timepicker_dialog_layout);
		this.setWidgetLayoutResource(R.layout.timepicker_widget_layout);
	}

    @Override
    protected void onClick() {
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

		int hour = savedHour;
		String am_pm = "";
		if (!DateFormat.is24HourFormat(getContext())) {
			// E.g. hour 13 becomes 1 PM, 12 stays 12 PM and 0 becomes 12 AM.
			if (hour > 11) {
				am_pm = " PM";
				hour -= 12;
				if (hour == 0) {
					hour = 12;
				}
			} else {
				am_pm = " AM";
				if (hour == 0) {
					hour = 12;
				}
			}
		}

		TextView chosenTime = (TextView) view.findViewById(R.id.chosenTime);

		// E.g. hour 9 and minute 5 on a 12-hour system show "09:05 AM".
		chosenTime.setText(String.format("%02d:%02d" + am_pm, hour, savedMinute));

        // if locked, disable all subviews of this view
        if (mLockState == 1) {
            PreferenceUtils.setEnabledStateOnViews(view, false);
        }
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// The picker follows the system's 24-hour setting, the same one the row text uses.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		timePicker.setCurrentHour(savedHour);
		timePicker.setCurrentMinute(savedMinute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Clearing focus commits a value still being typed in the picker's fields.
			timePicker.clearFocus();
			int hour = timePicker.getCurrentHour();
			int min = timePicker.getCurrentMinute();

			// Only actually save the time if it has changed
			if ((hour != savedHour) || (min != savedMinute)) {
				setTime(hour, min);
			}
		}
	}

    @Override
    public boolean isEnabled() {
        if (mLockState == 1) {
            return true;
        }

        return super.isEnabled();
    }

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {

		if (restore) {
			int time = getPersistedInt(DEFAULT_TIME);

			// E.g. 3589 >> 8 gives 14 and 3589 & 0xFF gives 5.
			savedHour = (time >> 8) & 0xFF;
			savedMinute = time & 0xFF;
		} else {
			// Expects "H:M"; a default without a colon throws ArrayIndexOutOfBoundsException on
			// data[1].
			String[] data = (((String) defaultValue).split(":"));

			savedHour = Integer.valueOf(data[0]);
			savedMinute = Integer.valueOf(data[1]);

			persistInt((savedHour << 8) | savedMinute);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	/**
	 * Persists the packed value and calls notifyChanged so that the row rebinds and shows the new
	 * time.
	 */
	private void setTime(int hour, int minute) {
		savedHour = hour;
		savedMinute = minute;

		persistInt((savedHour << 8) | savedMinute);
		notifyChanged();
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

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);

        myState.myLockState = mLockState;
        myState.isDialogShowing = getDialog() != null && getDialog().isShowing();

        if (myState.isDialogShowing) {
            // Captures the picker's current fields rather than the saved ones, so a time not yet
            // confirmed survives the state change.
            myState.is24HourView = timePicker.is24HourView();
            myState.hour = timePicker.getCurrentHour();
            myState.minute = timePicker.getCurrentMinute();
        }

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        mLockState = myState.myLockState;

        if (myState.isDialogShowing) {
            timePicker.setIs24HourView(myState.is24HourView);

            // trick to force the time picker to refresh
            timePicker.setCurrentHour(myState.hour == 23 ? 22 : myState.hour + 1);
            timePicker.setCurrentMinute(myState.minute == 59 ? 58 : 59);

            timePicker.setCurrentHour(myState.hour);
            timePicker.setCurrentMinute(myState.minute);
        }

        notifyChanged();
    }

    /**
     * Writes the lock state, a dialog flag and, only while the dialog is showing, the 24-hour
     * flag, hour and minute; the Parcel constructor reads them back in that same order.
     */
    private static class SavedState extends Preference.BaseSavedState {

        int myLockState;
        boolean isDialogShowing;
        boolean is24HourView;
        int hour;
        int minute;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            myLockState = source.readInt();
            isDialogShowing = source.readInt() != 0;

            if (isDialogShowing) {
                is24HourView = source.readInt() == 1;
                hour = source.readInt();
                minute = source.readInt();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(myLockState);
            dest.writeInt(isDialogShowing ? 1 : 0);

            if (isDialogShowing) {
                dest.writeInt(is24HourView ? 1 : 0);
                dest.writeInt(hour);
                dest.writeInt(minute);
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
