/*
 * Tests the image-filter preference inside a Robolectric preference screen. The default value is
 * checked first, in its rewritten stored form. The test then opens the dialog, checks which
 * controls the colour-scale filter shows, and moves the brightness slider. Next it picks the red
 * swatch from the palette and reads real pixels from the preview. Last, it confirms the dialog and
 * parses the stored semicolon-separated string. Native graphics mode is needed so that drawing
 * onto a canvas produces actual pixel values.
 */
package com.zalravia.papayagui.preference.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalravia.papaya3D.graphics.MatrixColorMutable;
import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterPreferenceTest {

	/**
	 * The preview drawable is drawn into a new 4x4 ARGB bitmap, and the pixel at (1,1) is
	 * returned. The checks therefore test the colour the drawable really produced, not a view
	 * attribute.
	 */
	static int drawn(Dialog dialog) {
		Drawable preview = ((ImageView) dialog.findViewById(R.id.preview_image)).getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The bounds are set to match the bitmap; otherwise the drawable draws into an empty
		// rectangle and the pixel stays transparent.
		preview.setBounds(0, 0, 4, 4);
		preview.draw(new Canvas(bitmap));
		return bitmap.getPixel(1, 1);
	}

	@Test
	public void filterValuesAreStoredAsOneStringAndThePreviewShowsTheFilteredImage() {
		PrefScreen s = new PrefScreen();
		ImageFilterPreference filter = new ImageFilterPreference(s.activity, null);
		filter.setFilterType(MatrixColorMutable.MATRIX_MUTABLE_COLORSCALE);
		filter.setDrawableUsedForResult(R.drawable.default_image);
		filter.setPalettesNames(new CharSequence[] { "Basic" });
		filter.setColors(new int[] { Color.RED, Color.BLUE });
		filter.setDefaultValue("0;0;0;#FF8C796D");
		s.add(filter, "filter");
		// The default string is stored rewritten. The three numbers become floats, and the colour
		// becomes the decimal signed int of 0xFF8C796D, which is negative because its alpha byte
		// sets the sign bit.
		assertEquals("0.0;0.0;0.0;" + 0xFF8C796D, s.prefs().getString("filter", null));

		s.click(filter);
		Dialog dialog = PrefScreen.dialog();
		// Colour scale: brightness and contrast, no saturation, and the blend colour tab.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cbs_slider_saturation).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.label_blend_color).getVisibility());
		// After ten right-arrow presses the progress must read 60, and the brightness stored at
		// the end must read 0.2.
		SeekBar brightness = PrefScreen.slide(R.id.cbs_slider_brightness, KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		assertEquals(60, brightness.getProgress());
		dialog.findViewById(R.id.label_blend_color).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_color_picker).getVisibility());
		((CheckBox) dialog.findViewById(R.id.checkbox_show_palettes)).setChecked(true);
		// Palette swatches are looked up by their tag, which is the colour int itself. That is why
		// Color.RED finds the red swatch.
		dialog.findViewById(R.id.layout_palettes).findViewWithTag(Color.RED).performClick();
		// The preview shows the grey placeholder tinted red and brightened.
		assertEquals(0xFF808080, drawn(dialog));
		// Opening the preview tab must make the preview layout visible before the next pixel is
		// read.
		dialog.findViewById(R.id.label_preview).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_preview).getVisibility());
		// The grey level 0x80 is the reference. The red channel must rise above it, and green and
		// blue must stay below red. The hex pixel is the failure message.
		int pixel = drawn(dialog);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0x80 && Color.green(pixel) < Color.red(pixel)
				&& Color.blue(pixel) < Color.red(pixel));

		// The positive button commits the dialog's values to the preference.
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		// The form the settings reader parses: brightness, contrast, saturation less one, then the blend ARGB.
		String[] stored = s.prefs().getString("filter", null).split(";");
		// Brightness is compared with a tolerance because it is parsed from a float string.
		// Contrast and saturation must be exactly zero, and the blend colour must be Color.RED as
		// a plain int.
		assertEquals(0.2f, Float.parseFloat(stored[0]), 1e-6);
		assertEquals(0f, Float.parseFloat(stored[1]), 0);
		assertEquals(0f, Float.parseFloat(stored[2]), 0);
		assertEquals(Color.RED, Integer.parseInt(stored[3]));
	}
}
