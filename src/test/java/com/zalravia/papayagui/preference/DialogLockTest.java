/*
 * Checks two behaviours: under a full lock, each of the four dialog preferences stays enabled,
 * shows a disabled title, reports a tap to its selection listener and opens no dialog; and the
 * image filter preference restores a stored filter string onto the sliders of its filter type.
 */
package com.zalravia.papayagui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.SeekBar;

import com.zalravia.papaya3D.graphics.MatrixColorMutable;
import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;
import com.zalravia.papayagui.preference.colorpicker.ExtendedColorPickerPreference;
import com.zalravia.papayagui.preference.imagefilter.ImageFilterPreference;
import com.zalravia.papayagui.preference.slider.SliderPreference;
import com.zalravia.papayagui.preference.timepicker.TimePickerPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogLockTest {

	@Test
	public void lockedDialogPreferencesLookDisabledAndReportTheTapWithoutOpening() {
		PrefScreen s = new PrefScreen();
		List<String> selections = new ArrayList<>();
		DialogPreference[] prefs = { new TimePickerPreference(s.activity, null), new SliderPreference(s.activity, null),
				new ExtendedColorPickerPreference(s.activity, null), new ImageFilterPreference(s.activity, null) };
		for (int i = 0; i < prefs.length; i++) {
			ILockablePreference lockable = (ILockablePreference) prefs[i];
			lockable.setOnSelectionListener((key, value) -> selections.add(key + "=" + value));
			s.add(prefs[i], "p" + i);
			lockable.setLockState(PreferenceUtils.PREF_FULL_LOCK);
			// Disabling is refused while locked, so the row still takes taps; only the title view
			// looks disabled.
			prefs[i].setEnabled(false);
			assertTrue(prefs[i].isEnabled());
			assertFalse(s.row(prefs[i]).findViewById(android.R.id.title).isEnabled());
			s.click(prefs[i]);
			// The tap never built a dialog.
			assertNull(prefs[i].getDialog());
		}
		// Each tap is reported with its key and a null value.
		assertEquals("[p0=null, p1=null, p2=null, p3=null]", selections.toString());
	}

	@Test
	public void storedFilterIsRestoredOntoTheSlidersOfItsType() {
		PrefScreen s = new PrefScreen();
		// Stored filters are semicolon-separated, three slider values then a fourth number;
		// commit() writes them before the preferences are added.
		s.prefs().edit().putString("cbs", "-0.2;0.5;-0.65;-7570067").putString("grey", "0;0;0;-1").commit();
		ImageFilterPreference cbs = new ImageFilterPreference(s.activity, null);
		cbs.setFilterType(7);
		assertEquals(MatrixColorMutable.MATRIX_MUTABLE_CBS, cbs.getFilterType());
		s.add(cbs, "cbs");
		s.click(cbs);
		Dialog dialog = PrefScreen.dialog();
		// Progress matches (value + 1) × 50 with the fraction dropped: -0.2 gives 40, 0.5 gives
		// 75, -0.65 gives 17.5, so 17.
		assertEquals(40, ((SeekBar) dialog.findViewById(R.id.cbs_slider_brightness)).getProgress());
		assertEquals(75, ((SeekBar) dialog.findViewById(R.id.cbs_slider_contrast)).getProgress());
		assertEquals(17, ((SeekBar) dialog.findViewById(R.id.cbs_slider_saturation)).getProgress());
		// For this type the blend colour label is hidden and takes no space.
		assertEquals(View.GONE, dialog.findViewById(R.id.label_blend_color).getVisibility());
		// Closed before the next preference opens its own dialog.
		dialog.dismiss();

		ImageFilterPreference grey = new ImageFilterPreference(s.activity, null);
		grey.setFilterType(MatrixColorMutable.MATRIX_MUTABLE_GRAYSCALE);
		s.add(grey, "grey");
		s.click(grey);
		dialog = PrefScreen.dialog();
		// Greyscale hides the saturation slider and label but keeps their space, while the
		// separator is removed from the layout.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cbs_slider_saturation).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.cbs_label_saturation).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.separator_2).getVisibility());
	}
}
