package com.zalravia.livewallpaper.retrolondonclock;

import static com.zalravia.papaya3D.sensors.GravityParallaxTest.addSensors;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.zalravia.livewallpaper.retrolondonclock.Settings.SettingsFragment;
import com.zalravia.livewallpaper.retrolondonclock.addons.ActivityAddonsChoice;
import com.zalravia.livewallpaper.retrolondonclock.addons.ActivityAddonsList;
import com.zalravia.livewallpaper.retrolondonclock.addons.AddonsHelper;
import com.zalravia.papaya3D.renderer.RecordingRenderer;
import com.zalravia.papayagui.PrefScreen;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	static final List<String> NIGHT_GROUPS = Arrays.asList("night_light_intensity", "category_light_parameters",
			"category_clock_night_mode", "category_background_night_properties");
	static final String[] FLUO = { "clock_user_digit_night_color", "clock_user_hourminutes_night_color", "clock_user_seconds_night_color" };
	static final String[] DAY_USER = { "clock_user_hourminutes_day_color", "clock_user_seconds_day_color" };
	static final String[] STANDARD = { "clock_night_standard_hourminutes_color", "clock_night_standard_seconds_color" };
	static final String[] WINTER = { "wp_global_light_power", "wp_snowflakes_texture", "wp_left_streetlamp_enable", "wp_right_streetlamp_luminance" };

	RecordingRenderer wallpaper;
	ActivityController<Settings> screen;
	SettingsFragment f;

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return ctx().getSharedPreferences(Settings.SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	/** A running wallpaper as a new process starts it: a renderer, then PreferenceManager read afresh. */
	static RecordingRenderer runningWallpaper() throws Exception {
		Field instance = PreferenceManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		RecordingRenderer r = new RecordingRenderer();
		PreferenceManager.getInstance();
		return r.start();
	}

	@Before
	public void startWallpaper() throws Exception {
		wallpaper = runningWallpaper();
	}

	@After
	public void resetBilling() {
		TestBilling.reset();
	}

	static void idle() {
		PrefScreen.idle();
	}

	/** Opens the settings screen and lets the billing answers arrive. */
	SettingsFragment open() {
		screen = Robolectric.buildActivity(Settings.class).setup();
		idle();
		return f = (SettingsFragment) screen.get().getFragmentManager().findFragmentByTag("fragmentSettings");
	}

	Preference p(String key) {
		return f.findPreference(key);
	}

	String value(String key) {
		return ((ListPreference) p(key)).getValue();
	}

	void click(String key) {
		p(key).performClick(f.getPreferenceScreen());
		idle();
	}

	/** Opens a list preference's dialog, reads which rows are enabled, then taps one row. */
	boolean[] pick(String key, int row) {
		click(key);
		ListView lv = ((AlertDialog) PrefScreen.dialog()).getListView();
		boolean[] enabled = new boolean[lv.getAdapter().getCount()];
		for (int i = 0; i < enabled.length; i++) {
			enabled[i] = lv.getAdapter().getView(i, null, lv).isEnabled();
		}
		PrefScreen.tap(lv, row);
		return enabled;
	}

	void assertEnabled(boolean enabled, String... keys) {
		for (String key : keys) {
			assertEquals(key, enabled, p(key).isEnabled());
		}
	}

	Intent next() {
		return shadowOf(screen.get()).getNextStartedActivity();
	}

	void assertChoiceOffers(String[] packs) {
		Intent intent = next();
		assertEquals(ActivityAddonsChoice.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(packs, intent.getStringArrayExtra(ActivityAddonsChoice.INTENT_EXTRA_NAME));
	}

	/** Checks every lockable preference under g: night-pack, winter-pack, clock theme, others (3: unlocked). */
	void assertLocks(PreferenceGroup g, int state, int night, int winter, int theme) {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference pref = g.getPreference(i);
			String key = pref.getKey();
			int s = NIGHT_GROUPS.contains(key) ? night : "screen_winter_pack_settings".equals(key) ? winter
					: "clock_theme".equals(key) ? theme : state;
			if (pref instanceof PreferenceGroup) {
				assertLocks((PreferenceGroup) pref, s, night, winter, theme);
			} else if (pref instanceof ILockablePreference) {
				assertEquals(key, s, ((ILockablePreference) pref).getLockState());
			}
		}
	}

	void assertLocks(int night, int winter, int theme) {
		assertLocks(f.getPreferenceScreen(), 3, night, winter, theme);
	}

	/** Colour of the image the filter preference's dialog previews. */
	int filterPreview(String key) {
		click(key);
		ImageView preview = (ImageView) PrefScreen.dialog().findViewById(com.zalravia.papayagui.R.id.preview_image);
		int colour = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
		PrefScreen.dialog().dismiss();
		return colour;
	}

	// Each setting that others depend on enables them as its value changes.
	@Test
	public void dependentPreferencesFollowTheValuesTheyDependOn() {
		TestBilling.pay(AddonsHelper.SKU_ADDON_ALL_IN_ONE);
		addSensors(Sensor.TYPE_LIGHT);
		open();
		assertEnabled(true, "light_mode_touch_change");
		assertEnabled(false, "time_day_start", "time_day_end", "light_sensor_threshold", "light_sensor_sensibility");
		pick("light_mode_change", 1);
		assertEnabled(true, "time_day_start", "time_day_end");
		assertEnabled(false, "light_mode_touch_change", "light_sensor_threshold");
		pick("light_mode_change", 2);
		assertEnabled(true, "light_sensor_threshold", "light_sensor_sensibility");
		assertEnabled(false, "time_day_end", "light_mode_touch_change");

		assertEnabled(false, DAY_USER);
		click("clock_enable_user_color");
		assertEnabled(true, DAY_USER);

		assertEnabled(false, FLUO);
		assertEnabled(false, STANDARD);
		click("clock_night_enable_user_color");
		assertEnabled(true, FLUO);
		assertEnabled(false, STANDARD);
		pick("clock_night_mode", 0);
		assertEnabled(false, FLUO);
		assertEnabled(true, STANDARD);

		assertEnabled(true, "clock_day_background_matrix_type", "clock_day_background_filter_properties");
		assertEnabled(false, "clock_day_background_color");
		pick("clock_day_background_matrix_type", 0);
		assertEnabled(false, "clock_day_background_filter_properties");
		pick("clock_day_background_type", 1);
		assertEnabled(true, "clock_day_background_color");
		assertEnabled(false, "clock_day_background_matrix_type", "clock_day_background_filter_properties");

		assertEnabled(false, WINTER);
		assertEquals(0xFF8C796D, filterPreview("clock_night_background_filter_properties"));
		pick("clock_theme", 1);
		assertEnabled(true, WINTER);
		assertEquals(0xFFD0DCE8, filterPreview("clock_night_background_filter_properties"));
	}

	// At creation the states follow the stored values; the night background follows
	// its own type and filter type.
	@Test
	public void storedValuesSetTheStatesAtCreationAndTheNightBackgroundFollowsItsOwn() {
		TestBilling.pay(AddonsHelper.SKU_ADDON_ALL_IN_ONE);
		prefs().edit().putString("clock_night_background_type", "false").putString("light_mode_change", "1")
				.putBoolean("clock_night_enable_user_color", true).putString("clock_theme", "1").commit();
		open();
		assertEnabled(true, "clock_night_background_color", "time_day_start");
		assertEnabled(true, FLUO);
		assertEnabled(true, WINTER);
		assertEnabled(false, "clock_night_background_matrix_type", "clock_night_background_filter_properties");
		pick("clock_night_background_type", 0);
		assertEnabled(false, "clock_night_background_color");
		assertEnabled(true, "clock_night_background_matrix_type", "clock_night_background_filter_properties");
		pick("clock_night_background_matrix_type", 0);
		assertEnabled(false, "clock_night_background_filter_properties");
	}

	// Without a light sensor the sensor light mode shows but cannot be picked; without
	// gravity and accelerometer the tilt box is off, and either sensor alone is enough.
	@Test
	public void missingSensorsDisableTheirSettings() {
		TestBilling.pay(AddonsHelper.SKU_ADDON_NIGHT);
		open();
		assertFalse(p("use_acc_sensor").isEnabled());
		assertEquals(ctx().getString(R.string.use_acc_sensor_not_available_summary), p("use_acc_sensor").getSummary());
		assertEquals(ctx().getString(R.string.light_sensor_threshold_not_available_summary), p("light_sensor_threshold").getSummary());
		assertEquals(ctx().getResources().getStringArray(R.array.user_light_mode_ambient_light_not_available)[2],
				((ListPreference) p("light_mode_change")).getEntries()[2]);
		assertArrayEquals(new boolean[] { true, true, false }, pick("light_mode_change", 2));
		assertEquals("0", value("light_mode_change"));

		addSensors(Sensor.TYPE_GRAVITY, Sensor.TYPE_LIGHT);
		open();
		assertTrue(p("use_acc_sensor").isEnabled());
		pick("light_mode_change", 2);
		assertEquals("2", value("light_mode_change"));
	}

	// Unticking show_prefs_addons hides the add-on settings, ticking it puts the same objects
	// back, still locked and still offering their packs; a screen opened with it off starts hidden.
	@Test
	public void addOnSettingsHideAndComeBackAsTheSameObjects() {
		open();
		Preference[] shown = new Preference[NIGHT_GROUPS.size() + 1];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = p(i < NIGHT_GROUPS.size() ? NIGHT_GROUPS.get(i) : "screen_winter_pack_settings");
			assertNotNull(shown[i]);
		}
		click("show_prefs_addons");
		for (Preference pref : shown) {
			assertNull(p(pref.getKey()));
		}
		click("show_prefs_addons");
		for (Preference pref : shown) {
			assertSame(pref, p(pref.getKey()));
		}
		assertLocks(1, 1, 2);
		click("clock_night_enable_user_color");
		assertChoiceOffers(ActivityAddonsChoice.PACKS_TO_SHOW_NIG_ALL);

		click("show_prefs_addons");
		open();
		assertFalse(((CheckBoxPreference) p("show_prefs_addons")).isChecked());
		for (Preference pref : shown) {
			assertNull(p(pref.getKey()));
		}
	}

	// The loading dialog covers the screen until billing answers; unpaid, every night and winter
	// preference is locked and a tap offers the packs that unlock it, the clock theme locks only its
	// winter entry; a pack stored as owned meanwhile unlocks its preferences when the screen returns.
	@Test
	public void unpaidPacksAreLockedAndATapOffersThePacksThatUnlockThem() {
		open();
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertEquals(ctx().getString(R.string.loading_settings),
				((TextView) loading.findViewById(R.id.text_view)).getText().toString());
		assertFalse(loading.isShowing());
		assertLocks(1, 1, 2);

		click("wp_snowflakes_visibility");
		assertTrue(((CheckBoxPreference) p("wp_snowflakes_visibility")).isChecked());
		assertChoiceOffers(ActivityAddonsChoice.PACKS_TO_SHOW_WIN_ALL);
		pick("light_mode_touch_change", 0);
		assertEquals("2", value("light_mode_touch_change"));
		assertChoiceOffers(ActivityAddonsChoice.PACKS_TO_SHOW_NIG_ALL);
		assertArrayEquals(new boolean[] { true, false }, pick("clock_theme", 1));
		assertEquals("0", value("clock_theme"));
		assertChoiceOffers(ActivityAddonsChoice.PACKS_TO_SHOW_WIN_ALL);

		AddonsHelper.writeAddonNightOwnedValue(prefs(), true);
		screen.pause().stop().restart().start().resume();
		assertLocks(3, 1, 2);
	}

	// Billing unavailable closes the loading dialog and locks everything; a pack
	// billing holds as bought is stored as owned and unlocks its own preferences, winter or
	// all-in-one also the clock theme.
	@Test
	public void billingAnswersUnlockPerPack() {
		TestBilling.failSetup();
		open();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertLocks(1, 1, 2);
		TestBilling.reset();
		TestBilling.pay(AddonsHelper.SKU_ADDON_WINTER);
		open();
		assertLocks(1, 3, 3);
		assertTrue(AddonsHelper.hasAddonWinter(prefs()) && !AddonsHelper.hasAddonNight(prefs()));
		TestBilling.pay(AddonsHelper.SKU_ADDON_ALL_IN_ONE);
		open();
		assertLocks(3, 3, 3);
		assertTrue(AddonsHelper.hasAddonAllInOne(prefs()));
	}

	// In-app purchases opens the add-ons list, share the chooser with the app's text, rate and
	// the recommended product their store pages.
	@Test
	public void purchasesShareRateAndRecommendedProductOpenTheirScreens() {
		open();
		click("show_inapp_purchases_list");
		assertEquals(ActivityAddonsList.class.getName(), next().getComponent().getClassName());
		click("share");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(ctx().getString(R.string.shared_content) + ctx().getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(ctx().getString(R.string.lwp_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		click("rate");
		assertEquals(Uri.parse("market://details?id=" + ctx().getPackageName()), next().getData());
		Preference product = ((PreferenceGroup) p("recommended_apps_category")).getPreference(0);
		product.performClick(f.getPreferenceScreen());
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PreferenceUtils.checkAndGetProductLink(product.getKey()), store.getDataString());
	}

	// With a wallpaper running, each changed preference updates PreferenceManager at once, and
	// leaving the screen makes the renderer rebuild its scene at its next frame.
	@Test
	public void changesReachTheRunningWallpaperWhenLeavingTheScreen() {
		open();
		pick("fps", 3);
		click("clock_show_seconds");
		pick("clock_day_background_matrix_type", 2);
		pick("clock_day_background_type", 1);
		PreferenceManager pm = PreferenceManager.getInstance();
		assertEquals(15f, pm.fps, 0);
		assertFalse(pm.clock_show_seconds);
		assertFalse(pm.clock_background_day_has_texture);
		assertEquals(2, pm.clock_background_day_matrix_type);
		wallpaper.onDrawFrame(null);
		assertEquals(Arrays.asList("initScene"), wallpaper.calls);
		screen.pause();
		wallpaper.onDrawFrame(null);
		List<String> rebuilt = Arrays.asList("initScene", "onSceneBeingDestroyed true", "onSettingsChanged false");
		assertEquals(rebuilt, wallpaper.calls);
		// left again with nothing changed: no second rebuild
		screen.resume().pause();
		wallpaper.onDrawFrame(null);
		assertEquals(rebuilt, wallpaper.calls);
	}

	// List values are parsed and mapped; a light mode change keeps the mode it
	// replaces; the snowflake index maps to its texture; the filter string fills four values.
	@Test
	public void storedValuesAreParsedForTheRenderer() {
		TestBilling.pay(AddonsHelper.SKU_ADDON_ALL_IN_ONE);
		open();
		PreferenceManager pm = PreferenceManager.getInstance();
		pick("light_mode_change", 1);
		assertEquals(0, pm.pPreviousLightMode);
		assertEquals(1, pm.lightModeChange);
		pick("clock_theme", 1);
		assertEquals(PreferenceManager.THEME_WINTER, pm.clockTheme);
		pick("wp_snowflakes_texture", 3);
		assertEquals(R.drawable.flocons_v3, pm.snowflakes_TextureId);
		prefs().edit().putString("clock_night_background_filter_properties", "0.5;-0.5;0.25;-16777216").commit();
		assertEquals(0.5f, pm.clock_background_night_brightness, 0);
		assertEquals(-0.5f, pm.clock_background_night_contrast, 0);
		assertEquals(0.25f, pm.clock_background_night_saturation, 0);
		assertEquals(0xFF000000, pm.clock_background_night_blendcolor);
	}
}
