/*
 * Releases the bitmap behind an ImageView, doing nothing when the view or its drawable is null.
 */
package com.zalravia.papayagui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ViewUtils {

    // Detaches the view's bitmap drawable and recycles its bitmap.
    public static void unbindImageViewDrawable(ImageView view) {
        if (view == null) {
            return;
        }
        // The cast expects a BitmapDrawable; any other drawable type throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        if (drawable == null) {
            return;
        }
        // The view drops the drawable before recycling, so it never draws a recycled bitmap.
        view.setImageDrawable(null);
        drawable.setCallback(null);
        if (drawable.getBitmap() != null) {
            drawable.getBitmap().recycle();
        }
    }
}
