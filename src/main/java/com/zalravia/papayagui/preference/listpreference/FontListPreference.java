/*
 * List preference that shows each choice, and the preview text beside the saved choice, in a
 * typeface loaded from app assets. Font file names come from XML attributes or setters and are
 * matched to entries by position, so fontsNames[i] belongs to entry i. The asset path is the
 * optional folder, then "/", then that name. The row adapter replaces the plain text adapter of
 * ListPreferenceCompatibility and repeats its lock-state rules for enabling each row.
 */
package com.zalravia.papayagui.preference.listpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.PreferenceUtils;

public class FontListPreference extends ListPreferenceCompatibility {

    private String fontsFolderPath;
    /**
     * Indexed like the entries; a null element leaves that entry in the default typeface.
     */
    private CharSequence[] fontsNames;

    /**
     * When non-empty, this is the label of every dialog row in place of the entry text, so the
     * rows differ only by font.
     */
    private CharSequence textForAllItems;
    private CharSequence textForPreview = "your font";

    public FontListPreference(Context context) {
        super(context);
    }

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontListPreference, 0, 0);

        // custom xml init
        fontsFolderPath = typedArray.getString(R.styleable.FontListPreference_fontDirectory);
        fontsNames = typedArray.getTextArray(R.styleable.FontListPreference_arrayFonts);

        typedArray.recycle();
        // The widget layout must contain R.id.text_view, which onBindView looks up to show the
        // preview.
        setWidgetLayoutResource(R.layout.widget_text_layout);
    }

    public void setFontFolderPath(String folderPath) {
        this.fontsFolderPath = folderPath;

    }

    public void setFontNames(CharSequence[] fontsNames) {
        this.fontsNames = fontsNames;
    }

    public void setTextForAllItems(CharSequence text) {
        textForAllItems = text;
    }

    public void setTextForPreview(CharSequence text) {
        textForPreview = text;
        // Rebinds the preference view so the new preview text appears at once.
        notifyChanged();
    }

    @Override
    protected ListAdapter onCreateAdapter() {
        return new PreferenceAdapter(getContext(), getEntries());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView tv = (TextView) view.findViewById(R.id.text_view);
        tv.setText(textForPreview);
        // findIndexOfValue returns -1 when no entry holds the value, which keeps the default
        // typeface.
        int index = findIndexOfValue(getValue());
        if (fontsNames != null && index >= 0 && fontsNames[index] != null) {
            tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), completePath() + fontsNames[index]));
        }
    }

    private String completePath() {
        // With folder "fonts" and name "a.ttf" the path is "fonts/a.ttf"; with no folder the name
        // is used alone.
        return this.fontsFolderPath != null ? this.fontsFolderPath + "/" : "";
    }

    private class PreferenceAdapter extends ArrayAdapter<CharSequence> {

        public PreferenceAdapter(Context context, CharSequence[] objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_text_layout, parent, false);
            }

            CharSequence item;
            if (!TextUtils.isEmpty(textForAllItems)) {
                item = textForAllItems;
            } else {
                item = getItem(position);
            }

            CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.checkable_view);
            ctv.setText(item);

            if (fontsNames != null && fontsNames[position] != null) {
                ctv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), completePath() + fontsNames[position]));
            }

            // Lock state 1 enables only the row of the saved value, and state 2 only rows marked
            // true in the partial lock array. In both states a false entries state also disables
            // the row. Any other state follows the entries state array alone. With no entries
            // state in that case, the row is left as it is.
            if (getLockState() == 1) {
                PreferenceUtils.setEnabledStateOnViews(convertView, (findIndexOfValue(getValue()) == position &&
                        (getEntriesState() == null || getEntriesState()[position])));
            } else if (getLockState() == 2) {
                PreferenceUtils.setEnabledStateOnViews(convertView, (getPartialLockEntrie()[position] &&
                        (getEntriesState() == null || getEntriesState()[position])));
            } else if (getEntriesState() != null) {
                PreferenceUtils.setEnabledStateOnViews(convertView, getEntriesState()[position]);
            }

            return convertView;
        }
    }

}
