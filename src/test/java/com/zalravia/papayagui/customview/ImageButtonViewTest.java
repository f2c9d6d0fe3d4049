/*
 * Checks that the image button shrinks its drawable while pressed and restores it on release, by
 * the width of the bitmap inside the drawable.
 */
package com.zalravia.papayagui.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageButtonViewTest {

	static int width(ImageButtonView button) {
		// Measures the bitmap held by the current drawable, so a rescaled bitmap shows up as a new
		// width.
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void imageShrinksWhilePressed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageButtonView button = new ImageButtonView(activity);
		button.setImageResource(R.drawable.ic_youtube);
		activity.setContentView(button, new ViewGroup.LayoutParams(64, 64));
		// Runs pending main-looper work so the button is laid out at 64 by 64 before the first
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(32, width(button));

		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Pressed, the image narrows from 32 to 25 pixels; releasing brings back 32.
		assertEquals(25, width(button));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(32, width(button));
	}
}
