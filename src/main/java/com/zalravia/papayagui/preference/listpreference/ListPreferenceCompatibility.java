package com.zalravia.papayagui.preference.listpreference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;

/**
 * Lock states: 1 shows the list with only the saved value enabled, 2 lets partially locked entries
 * report to a listener instead of saving, and any other value behaves as a plain list. The default
 * is 3.
 */
public class ListPreferenceCompatibility extends ListPreference implements ILockablePreference {

    private OnSelectionListener mListener;
    private int mLockState = 3;
    private int selectedItemIndex;

    private boolean[] entriesState;
    private boolean[] mPartialLockEntries;
    private boolean byPassCallChangeListener;

    public ListPreferenceCompatibility(Context context) {
        super(context);
    }

    public ListPreferenceCompatibility(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ListAdapter onCreateAdapter() {
        return new PreferenceAdapter(getContext(), getEntries());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (mLockState == 1) {
            PreferenceUtils.setEnabledStateOnViews(view, false);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // custom OnClickListener to track the selected item, which will be usefull in ListPreferenceCompatibility for lockables items

        selectedItemIndex = findIndexOfValue(getValue());
        // A tap counts as a positive click and closes the dialog at once, so selectedItemIndex
        // holds the row the user chose when onDialogClosed runs.
        builder.setSingleChoiceItems(onCreateAdapter(), selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemIndex = which;
                ListPreferenceCompatibility.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The parent may save the clicked value on a positive close; this flag makes its
            // change-listener call return false so it is not written, and the saving is done below
            // according to the lock state.
            byPassCallChangeListener = true;
        }

        super.onDialogClosed(positiveResult);
        // the parent skips its call when no entry matched the stored value: clear the flag anyway
        byPassCallChangeListener = false;

        if (positiveResult) {
            if (mLockState == 1) {
                // ignore the selected preference, it is only for notify the user where is the
                // saved value
                if (selectedItemIndex != findIndexOfValue(getValue())) {
                    if (mListener != null) {
                        mListener.onSelection(getKey(), null);
                    }
                }

            } else if (mLockState == 2) {
                // if the selected preference partially lock, we have to ignore it and callback to
                // the caller
                // if it is not lock, we have to save the value and callback to the caller
                if (!mPartialLockEntries[selectedItemIndex]) {
                    //callback to the caller
                    if (mListener != null) {
                        CharSequence[] entryValues = getEntryValues();
                        mListener.onSelection(getKey(), entryValues[selectedItemIndex].toString());
                    }
                } else {
                    if (entriesState == null || entriesState[selectedItemIndex]) {
                        CharSequence[] entryValues = getEntryValues();
                        String value = entryValues[selectedItemIndex].toString();
                        if (callChangeListener(value)) {
                            setValue(value);
                        }
                    }
                }
            } else {
                if (entriesState == null || entriesState[selectedItemIndex]) {
                    CharSequence[] entryValues = getEntryValues();
                    // The index is -1 when the dialog closes with no row chosen, and entryValues
                    // may be unset; either case skips saving.
                    if (selectedItemIndex >= 0 && entryValues != null) {
                        String value = entryValues[selectedItemIndex].toString();
                        if (callChangeListener(value)) {
                            setValue(value);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        // The flag holds for one call only, so later calls reach the real listener.
        if (byPassCallChangeListener) {
            byPassCallChangeListener = false;
            return false;
        }
        return super.callChangeListener(newValue);
    }

    @Override
    public void setValue(String value) {
        // Write value
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.setValue(value);
        } else {
            // Get the previous value
            String oldValue = getValue();
            super.setValue(value);
            // If the value has changed, notify the change
            if (!TextUtils.equals(oldValue, value)) {
                notifyChanged();
            }
        }
    }

    /**
     * Set the state of each entries. {@code true} make the item selectable. {@code false} make
     * unselectable.
     *
     * @param array a boolean array with the state of each entries.
     */
    public void setEntriesState(boolean[] array) {
        entriesState = array;
    }

    /**
     * Return an assay of boolean for entries state. {@code true} for enable the entrie. {@code
     * false} for disable the entrie.
     *
     * @return the entries state.
     */
    public boolean[] getEntriesState() {
        return entriesState;
    }

    /**
     * An array of boolean value that prevent to get callback when user select the entrie. Notice
     * that the entries will be active according to the {@link #setEntriesState(boolean[])} array.
     * <p>This array should be set witch a {@link #setLockState(int)} of 2.</p>
     * <p>When the user select the entrie and the value is {@code false}, the callback registered
     * {@link #setOnSelectionListener(OnSelectionListener listener)} will be notified with the
     * corresponding chosen CharSequence value.</p>
     *
     * @param array the boolean array.
     * @see #setOnSelectionListener(OnSelectionListener)
     */
    public void setPartialLockEntries(boolean[] array) {
        mPartialLockEntries = array;
    }

    /**
     * This array value should correspond to the preference value array {@link
     * #getEntryValues()}
     *
     * @return the partial table. {@code true} for partial lock the corresponding entrie value or
     * {@code false} for not lock it.
     * @see #setPartialLockEntries(boolean[])
     */
    public boolean[] getPartialLockEntrie() {
        return mPartialLockEntries;
    }

    @Override
    public boolean isEnabled() {
        // Locked preferences stay enabled so the dialog can still open; rows are disabled one by
        // one in the adapter instead.
        if (mLockState == 1 || mLockState == 2) {
            return true;
        }
        return super.isEnabled();
    }

    @Override
    public void setLockState(int state) {
        this.mLockState = state;
        notifyChanged();
    }

    @Override
    public int getLockState() {
        return this.mLockState;
    }

    @Override
    public void setOnSelectionListener(OnSelectionListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        ListPreferenceCompatibility.SavedState myState = new ListPreferenceCompatibility.SavedState(superState);

        // Only the lock state is saved here; entry state arrays and the listener must be set again
        // by the owner after a restore.
        myState.myLockState = mLockState;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        ListPreferenceCompatibility.SavedState myState = (ListPreferenceCompatibility.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        mLockState = myState.myLockState;

        notifyChanged();
    }

    private static class SavedState extends Preference.BaseSavedState {

        int myLockState;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            // Read order must match the write order in writeToParcel.
            myLockState = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(myLockState);
        }

        public static final Parcelable.Creator<ListPreferenceCompatibility.SavedState> CREATOR =
                new Parcelable.Creator<ListPreferenceCompatibility.SavedState>() {
                    public ListPreferenceCompatibility.SavedState createFromParcel(Parcel in) {
                        return new ListPreferenceCompatibility.SavedState(in);
                    }

                    public ListPreferenceCompatibility.SavedState[] newArray(int size) {
                        return new ListPreferenceCompatibility.SavedState[size];
                    }
                };
    }

    private class PreferenceAdapter extends ArrayAdapter<CharSequence> {

        public PreferenceAdapter(Context context, CharSequence[] objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CharSequence item = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_text_layout, parent, false);
            }
            CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.checkable_view);
            ctv.setText(item);

            if (mLockState == 1) {
                PreferenceUtils.setEnabledStateOnViews(convertView, (findIndexOfValue(getValue()) == position &&
                        (entriesState == null || entriesState[position])));
            } else if (mLockState == 2) {
                PreferenceUtils.setEnabledStateOnViews(convertView, (mPartialLockEntries[position] &&
                        (entriesState == null || entriesState[position])));
            } else if (entriesState != null) {
                PreferenceUtils.setEnabledStateOnViews(convertView, entriesState[position]);
            }
            return convertView;
        }
    }
}
