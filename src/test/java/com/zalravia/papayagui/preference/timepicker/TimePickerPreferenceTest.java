/*
 * Tests how the time picker preference stores a time as one int, hour << 8 | minute. It checks
 * that the summary row formats that int in the device's 12- or 24-hour mode, as set in
 * Settings.System before each preference is built.
 */
package com.zalravia.papayagui.preference.timepicker;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerPreferenceTest {

	/**
	 * Reads the formatted time shown in the preference's summary row.
	 */
	static String shown(PrefScreen s, TimePickerPreference time) {
		return ((TextView) s.row(time).findViewById(R.id.chosenTime)).getText().toString();
	}

	@Test
	public void chosenTimeIsStoredAsHourAndMinutePackedAndShownInTheRow() {
		PrefScreen s = new PrefScreen();
		Settings.System.putString(s.activity.getContentResolver(), Settings.System.TIME_12_24, "24");
		TimePickerPreference time = new TimePickerPreference(s.activity, null);
		// The default "6:0" is stored packed, as 6 << 8 = 1536, and shown zero-padded as "06:00".
		time.setDefaultValue("6:0");
		s.add(time, "time_day_start");
		assertEquals(6 << 8, s.prefs().getInt("time_day_start", -1));
		assertEquals("06:00", shown(s, time));

		s.click(time);
		// The picker opens at the stored hour.
		TimePicker picker = (TimePicker) PrefScreen.dialog().findViewById(R.id.timePicker);
		assertEquals(6, picker.getHour());
		picker.setHour(22);
		picker.setMinute(30);
		PrefScreen.press(DialogInterface.BUTTON_POSITIVE);
		// 22:30 is packed as 22 × 256 + 30 = 5662.
		assertEquals((22 << 8) | 30, s.prefs().getInt("time_day_start", -1));
		assertEquals("22:30", shown(s, time));
	}

	@Test
	public void storedTimeIsUnpackedAndShownInTwelveHourForm() {
		PrefScreen s = new PrefScreen();
		Settings.System.putString(s.activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		// 0x0E1E unpacks to hour 14, minute 30, which shows as 02:30 PM. 0x0005 unpacks to hour 0,
		// minute 5, which shows as 12:05 AM.
		s.prefs().edit().putInt("a", 0x0E1E).putInt("b", 0x0005).commit();
		TimePickerPreference afternoon = s.add(new TimePickerPreference(s.activity, null), "a");
		TimePickerPreference midnight = s.add(new TimePickerPreference(s.activity, null), "b");
		assertEquals("02:30 PM", shown(s, afternoon));
		assertEquals("12:05 AM", shown(s, midnight));
	}
}
