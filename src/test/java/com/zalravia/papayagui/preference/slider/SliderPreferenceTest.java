/*
 * Tests the slider preference for both data types. For each type it checks how the min/max range
 * and step count map onto the SeekBar, which labels appear, and what value the change listener
 * receives and the store keeps after arrow-key moves. The float slider is also reopened to check
 * that the stored value maps back to the same progress.
 */
package com.zalravia.papayagui.preference.slider;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderPreferenceTest {

	/**
	 * Reads the text of a view in the dialog currently open on the screen.
	 */
	static String text(int id) {
		return ((TextView) PrefScreen.dialog().findViewById(id)).getText().toString();
	}

	@Test
	public void floatOrIntBetweenMinAndMaxIsStoredPerDataTypeAndShownOnTheSlider() {
		PrefScreen s = new PrefScreen();
		// The range 0.5 to 2.5 over 20 steps gives 0.1 per step, so the default 1.5 sits at step
		// 10.
		AttributeSet floats = Robolectric.buildAttributeSet().addAttribute(R.attr.dataType, "floatType")
				.addAttribute(R.attr.minValue, "0.5").addAttribute(R.attr.maxValue, "2.5")
				.addAttribute(R.attr.intervalLength, "20").addAttribute(R.attr.textMin, "Slow")
				.addAttribute(R.attr.textMax, "Fast").build();
		SliderPreference speed = new SliderPreference(s.activity, floats);
		speed.setDefaultValue("1.5");
		s.add(speed, "speed");
		assertEquals(1.5f, s.prefs().getFloat("speed", 0), 0);

		s.click(speed);
		assertEquals("Slow", text(R.id.textMinValue));
		assertEquals("Fast", text(R.id.textMaxValue));
		// Five right presses take step 10 to step 15, and 0.5 + 15 × 0.1 gives 2.0, the value
		// stored below.
		SeekBar slider = PrefScreen.slide(R.id.slider, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		assertEquals(20, slider.getMax());
		assertEquals(15, slider.getProgress());
		Object[] asked = new Object[1];
		speed.setOnPreferenceChangeListener((p, value) -> {
			asked[0] = value;
			return true;
		});
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		// the listener gets the value that is stored, not the slider's step
		assertEquals(2.0f, (Float) asked[0], 1e-6);
		assertEquals(2.0f, s.prefs().getFloat("speed", 0), 1e-6);
		s.click(speed);
		// On reopening, the stored 2.0 maps back to progress 15.
		assertEquals(15, ((SeekBar) PrefScreen.dialog().findViewById(R.id.slider)).getProgress());
		// The negative button closes the dialog without storing anything.
		PrefScreen.press(DialogInterface.BUTTON_NEGATIVE);

		// No intervalLength is given here, so the range 10 to 50 becomes 40 steps of one unit
		// each, and the default 20 sits at step 10.
		AttributeSet ints = Robolectric.buildAttributeSet().addAttribute(R.attr.dataType, "intType")
				.addAttribute(R.attr.minValue, "10").addAttribute(R.attr.maxValue, "50").build();
		SliderPreference count = new SliderPreference(s.activity, ints);
		count.setDefaultValue("20");
		s.add(count, "count");
		s.click(count);
		// With no textMin attribute the label falls back to "Min".
		assertEquals("Min", text(R.id.textMinValue));
		// Forty steps: each arrow press moves two.
		slider = PrefScreen.slide(R.id.slider, KeyEvent.KEYCODE_DPAD_LEFT, 2);
		assertEquals(40, slider.getMax());
		// Two left presses of two steps each take step 10 to step 6, which maps to 10 + 6 = 16.
		assertEquals(6, slider.getProgress());
		count.setOnPreferenceChangeListener((p, value) -> {
			asked[0] = value;
			return true;
		});
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		// For the int type the listener gets an Integer. The boxed 16 would not equal a Float.
		assertEquals(16, asked[0]);
		assertEquals(16, s.prefs().getInt("count", 0));
	}
}
