/*
 * Edit-text preference whose summary acts as a format pattern filled with the current text, and
 * which refreshes its view whenever the stored text changes.
 */
package com.zalravia.papayagui.preference.edittext;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ExtendedEditTextPreference extends EditTextPreference {

    public ExtendedEditTextPreference(Context context) {
        super(context);
    }

    public ExtendedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary != null) {
            String text = getText();
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            // With summary "Name: %s" and text "Ann" this yields "Name: Ann"; a null or empty text
            // fills in "".
            summary = String.format(summary.toString(), text);
        }
        return summary;
    }

    @Override
    public void setText(String text) {
        // Get the previous value
        String oldText = getText();
        super.setText(text);
        // If the value has changed, notify the change
        if ((oldText == null && text != null) || (oldText != null && !oldText.equals(text))) {
            // notifyChanged rebinds the view so getSummary runs again; equal strings or null to
            // null skip it.
            notifyChanged();
        }
    }

}
