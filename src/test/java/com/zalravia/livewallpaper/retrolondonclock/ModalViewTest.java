package com.zalravia.livewallpaper.retrolondonclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ModalViewTest {

	/** Starts the start screen as the launcher does. */
	static ModalView launch() {
		Intent intent = SettingsTest.ctx().getPackageManager().getLaunchIntentForPackage(SettingsTest.ctx().getPackageName());
		return Robolectric.buildActivity(ModalView.class, intent).setup().get();
	}

	static String text(ModalView m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	// The start screen shows the app's name and icon in its custom title and the copyright with
	// this year; Settings opens the settings screen, Preview asks to change the live wallpaper to
	// ServiceLWP, and each closes the start screen.
	@Test
	public void startScreenShowsNameIconAndYearAndItsButtonsLeadOn() {
		ModalView m = launch();
		assertTrue(m.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		assertEquals(SettingsTest.ctx().getString(R.string.lwp_name), text(m, R.id.title));
		ImageView icon = (ImageView) m.findViewById(R.id.app_icon);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		String copyright = text(m, R.id.lwp_copyright);
		assertTrue(copyright.startsWith(SettingsTest.ctx().getString(R.string.lwp_copyright)));
		assertTrue(copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

		m.findViewById(R.id.settings).performClick();
		assertEquals(Settings.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());

		m = launch();
		m.findViewById(R.id.preview).performClick();
		Intent preview = shadowOf(m).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(SettingsTest.ctx(), ServiceLWP.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(m.isFinishing());
	}

	// The first start writes the XML defaults once; a later start keeps what the user changed;
	// a wallpaper started then reads the stored values into PreferenceManager, in the types it reads
	// them as, equal to its own defaults.
	@Test
	public void firstStartWritesDefaultsOnceThatPreferenceManagerReads() throws Exception {
		launch();
		SharedPreferences sp = SettingsTest.prefs();
		assertEquals(1.0f, sp.getFloat("clock_scale", 0), 0);
		assertEquals("30.0", sp.getString("fps", null));
		sp.edit().putFloat("clock_scale", 1.3f).remove("wp_snowflakes_speed").commit();
		launch();
		assertEquals(1.3f, sp.getFloat("clock_scale", 0), 0);
		assertFalse(sp.contains("wp_snowflakes_speed"));

		SettingsTest.runningWallpaper();
		PreferenceManager pm = PreferenceManager.getInstance();
		assertEquals(1.3f, pm.clockScale, 0);
		assertEquals(pm.DV_fps, pm.fps, 0);
		assertEquals(pm.DV_timeDayStart, pm.timeDayStart);
		assertEquals(pm.DV_timeDayEnd, pm.timeDayEnd);
		assertEquals(pm.DV_lightModeTouchChange, pm.lightModeTouchChange);
		assertEquals(pm.DV_clockNightModeFluo, pm.clock_night_mode);
		assertEquals(pm.DV_clockHourminutesDayColor, pm.clock_hourminutes_day_color);
		assertEquals(pm.DV_clockHourminutesNightFluoColor, pm.clockHourMinutesNightFluoColor);
		assertEquals(pm.DV_clock_background_user_night_color, pm.clock_background_user_night_color);
		assertEquals(pm.DV_clock_background_night_saturation, pm.clock_background_night_saturation, 1e-6f);
		assertEquals(Color.parseColor("#FF8C796D"), pm.clock_background_night_blendcolor);
		assertEquals(pm.DV_lightLampadaireDroiteAnimDuration, pm.lightLampadaireDroiteAnimDuration, 0);
		assertEquals(R.drawable.flocons_v0, pm.snowflakes_TextureId);
		assertTrue(pm.show_snowflakes && pm.useSensor && !pm.clockEnableUserNightColor);
	}
}
