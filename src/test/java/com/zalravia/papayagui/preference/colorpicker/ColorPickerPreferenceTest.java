/*
 * Checks that the colour pickers store the chosen colour as an ARGB int and show it in the row's
 * swatch: the basic picker through its default, a standard colour button and the saturation
 * slider, and the extended picker through a palette swatch once palettes are shown.
 */
package com.zalravia.papayagui.preference.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

	/**
	 * Colour of the swatch's shape background, as drawn in the row.
	 */
	static int swatch(PrefScreen s, Preference pref) {
		View swatch = s.row(pref).findViewById(R.id.chosenColor);
		return ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
	}

	/**
	 * Each of the four bytes may differ by one, allowing for rounding on the way through the
	 * picker.
	 */
	static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 1);
		}
	}

	@Test
	public void colourPickedWithSlidersStandardColourOrPaletteIsStoredAsArgbAndShownInTheSwatch() {
		PrefScreen s = new PrefScreen();
		BasicColorPickerPreference basic = new BasicColorPickerPreference(s.activity, null);
		basic.setDefaultValue("#FF0000");
		s.add(basic, "basic");
		// The "#FF0000" default is stored as opaque ARGB when the preference is added.
		assertEquals(0xFFFF0000, s.prefs().getInt("basic", 0));
		assertEquals(0xFFFF0000, swatch(s, basic));
		// A standard colour.
		s.click(basic);
		PrefScreen.dialog().findViewById(R.id.blue).performClick();
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xFF0000FF, s.prefs().getInt("basic", 0));
		assertEquals(0xFF0000FF, swatch(s, basic));
		// The saturation slider, from 100 down to 95.
		s.click(basic);
		PrefScreen.slide(R.id.sliderSaturation, KeyEvent.KEYCODE_DPAD_LEFT, 5);
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		// Blue at lightness 0.5 and saturation 0.95: the low channels are 0.025 × 255 = 6.4 and
		// the high one 0.975 × 255 = 248.6, expected as 0x06 and 0xF8 with the fraction dropped.
		assertEquals(0xFF0606F8, s.prefs().getInt("basic", 0));
		assertEquals(0xFF0606F8, swatch(s, basic));

		ExtendedColorPickerPreference extended = new ExtendedColorPickerPreference(s.activity, null);
		extended.setDefaultValue("#FFFFFF");
		extended.setPalettesNames(new CharSequence[] { "Sepia", "Greens" });
		extended.setPalettesColors(new int[] { 0xFF704214, 0xFF8C796D, 0, 0xFFBFC2A7 });
		s.add(extended, "extended");
		s.click(extended);
		Dialog dialog = PrefScreen.dialog();
		View palettes = dialog.findViewById(R.id.layout_palettes);
		// Palettes stay hidden until the checkbox is ticked, and then the HSL sliders are hidden
		// in their place.
		assertEquals(View.INVISIBLE, palettes.getVisibility());
		((CheckBox) dialog.findViewById(R.id.checkbox_show_palettes)).setChecked(true);
		assertEquals(View.VISIBLE, palettes.getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.layout_hsl).getVisibility());
		// Palette swatches are tagged with their colour, which is how this one is found.
		palettes.findViewWithTag(0xFF8C796D).performClick();
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		assertNear(0xFF8C796D, s.prefs().getInt("extended", 0));
		assertEquals(s.prefs().getInt("extended", 0), swatch(s, extended));
	}
}
