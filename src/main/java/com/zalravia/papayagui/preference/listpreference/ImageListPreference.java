/*
 * List preference that pairs each entry with a drawable image, shown in the dialog rows and beside
 * the saved value in the preference widget. Drawable ids come from an XML array attribute or
 * setters and are matched to entries by position. Bitmaps are decoded lazily per index into a
 * cache array sized to the ids. When the dialog closes, every cached bitmap except the saved
 * value's is recycled and dropped, so the widget image stays while the dialog images are freed.
 * The row adapter applies the same lock-state rules as ListPreferenceCompatibility.
 */
package com.zalravia.papayagui.preference.listpreference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.PreferenceUtils;

public class ImageListPreference extends ListPreferenceCompatibility {

    private int[] mDrawablesId;
    /**
     * Same length as mDrawablesId; a null slot is either not yet decoded or was released in
     * onDialogClosed.
     */
    private BitmapDrawable[] mCachedBitmaps;

    public ImageListPreference(Context context) {
        super(context);
    }

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference, 0, 0);

        // -1 means the attribute is absent, which leaves the preference without images.
        int id = typedArray.getResourceId(R.styleable.ImageListPreference_arrayDrawables, -1);

        typedArray.recycle();

        // custom xml init
        if (id != -1) {
            setDrawables(id);
        }
        setWidgetLayoutResource(R.layout.imagelist_widget_layout);
    }

    public void setDrawables(int id) {
        TypedArray typedArray = getContext().getResources().obtainTypedArray(id);
        int[] drawablesIds = new int[typedArray.length()];
        for (int i = 0; i < drawablesIds.length; i++) {
            // Array items that are not resource references fall back to R.drawable.default_image.
            drawablesIds[i] = typedArray.getResourceId(i, R.drawable.default_image);
        }
        typedArray.recycle();
        setDrawables(drawablesIds);
    }

    public void setDrawables(int[] ids) {
        // A null array is ignored and keeps the previous ids and cache; a new array replaces the
        // cache with an empty one of matching length.
        if (ids != null){
            this.mDrawablesId = ids;
            this.mCachedBitmaps = new BitmapDrawable[mDrawablesId.length];
        }
    }

    public int[] getDrawables() {
        return this.mDrawablesId;
    }

    @Override
    protected ListAdapter onCreateAdapter() {
        return new PreferenceAdapter(getContext(), getEntries());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (mDrawablesId != null) {
            // No image when no entry holds the saved value (index -1).
            int index = findIndexOfValue(getValue());
            BitmapDrawable drawable = index >= 0 ? getBitmapDrawableAtIndex(index) : null;
            ImageView iv = (ImageView) view.findViewById(R.id.image);
            iv.setImageDrawable(drawable);
        }

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // The saved value's bitmap is kept because onBindView still shows it; with no matching
        // entry the index is -1 and every cached bitmap is freed.
        int savedValueIndex = findIndexOfValue(getValue());
        for (int i = 0; mCachedBitmaps != null && i < mCachedBitmaps.length; i++) {
            if (i != savedValueIndex && mCachedBitmaps[i] != null) {
                Bitmap bitmap = mCachedBitmaps[i].getBitmap();
                // Clearing the callback detaches the drawable from the view it was last drawn in
                // before its bitmap is recycled.
                mCachedBitmaps[i].setCallback(null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                mCachedBitmaps[i] = null;
            }
        }
        System.gc();
    }

    private BitmapDrawable getBitmapDrawableAtIndex(int index) {
        //Create only a bitmap that will be needed

        BitmapDrawable result = mCachedBitmaps[index];
        if (result == null) {
            Resources res = getContext().getResources();
            // Decoded once per index and then shared by the widget and the dialog rows until
            // onDialogClosed frees it.
            result = new BitmapDrawable(res, BitmapFactory.decodeResource(res, mDrawablesId[index]));
            mCachedBitmaps[index] = result;
        }
        return result;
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
                convertView = inflater.inflate(R.layout.adapter_imagetext_layout, parent, false);
            }
            CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.checkable_view);
            ctv.setText(item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            // Gives screen readers a label such as "Red icon" for the entry "Red".
            imageView.setContentDescription(item + " icon");

            if (mDrawablesId != null) {
                imageView.setImageDrawable(getBitmapDrawableAtIndex(position));
            }
            // State 1 keeps only the saved row enabled and state 2 only the partially locked rows,
            // both also gated by the entries state; any other state uses the entries state alone.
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
