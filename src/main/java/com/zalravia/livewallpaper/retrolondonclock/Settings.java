/*
 * Runs the wallpaper's settings screen and pushes edited values to the live renderer. The activity
 * hosts the preference fragment and listens to the wallpaper's preference file while it is
 * resumed. Each recognised change is copied into the PreferenceManager singleton, and the renderer
 * is notified once on pause if anything changed. The fragment builds the preference tree, enables
 * or disables dependent preferences as choices change, and shows or hides the add-on groups. It
 * also locks or unlocks the night and winter pack preferences from the billing inventory, or from
 * ownership flags cached in the same file when billing fails, behind a loading dialog shown until
 * a callback has applied the lock states.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.zalravia.livewallpaper.retrolondonclock.addons.ActivityAddonsChoice;
import com.zalravia.livewallpaper.retrolondonclock.addons.ActivityAddonsList;
import com.zalravia.livewallpaper.retrolondonclock.addons.AddonsHelper;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockRetroLondon01;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;
import com.zalravia.papaya3D.sensors.util.SensorCapacities;
import com.zalravia.papayagui.checkbox.CheckBoxPreferenceCompatibility;
import com.zalravia.papayagui.preference.ILockablePreference;
import com.zalravia.papayagui.preference.OnSelectionListener;
import com.zalravia.papayagui.preference.PreferenceUtils;
import com.zalravia.papayagui.preference.imagefilter.ImageFilterPreference;
import com.zalravia.papayagui.preference.listpreference.ImageListPreference;
import com.zalravia.papayagui.preference.listpreference.ListPreferenceCompatibility;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the preference file itself rather than per preference, so every key written by the
 * fragment, including ones with no change listener of their own, reaches process().
 */
public class Settings extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * One file name is shared by the activity's listener, the fragment's preference manager and
	 * the billing callbacks; if they differed, edits made in the fragment would never reach
	 * onSharedPreferenceChanged.
	 */
	public static final String SHARED_PREFS_FILE_NAME = "RETRO_LONDON_CLOCK_PREFERENCES";
	
	/**
	 * Set by process() for any recognised key and consumed in onPause, so a whole session of edits
	 * produces one renderer notification; for example, changing the clock scale and then the fps
	 * before leaving gives a single call.
	 */
	private boolean hasSettingsChanged = false;
	
	@Override
	protected void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		// On recreation the framework restores the fragment tagged "fragmentSettings" from the
		// saved state, so adding it again here would stack a second settings fragment on top of
		// the first.
		if (savedStateInstance == null) {
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment(), "fragmentSettings")
				.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so preference changes are only pushed
		// while this screen is in the foreground.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		// The flag is cleared after the notification so the next resume starts clean, even though
		// the PreferenceManager fields keep the values already copied.
		if (hasSettingsChanged) GlobalApplicationData.getInstance().notifyRendererThatSettingsHasChanged();
		hasSettingsChanged = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        System.gc();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// getSharedPreferences hands back the same cached instance for a given name within a
		// process, so the identity test picks out the wallpaper's file. With no renderer running
		// nothing is copied and hasSettingsChanged stays unchanged.
		if (prefs == getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE) && GlobalApplicationData.getInstance().isThereARenderer()) {
			process(prefs, key);
		}
	}

	/** Process preferences that needs to be pushed to the renderer
	 * 
	 * @param prefs
	 * @param key
	 */
	private void process(SharedPreferences prefs, String key) {
		// This is the package's own settings holder, reached through getInstance(), not the
		// framework class returned by the fragment's getPreferenceManager().
		PreferenceManager pm = PreferenceManager.getInstance();
		// Each branch reads with the type the matching preference widget stores (floats for
		// sliders, ints for colours and times, strings for list preferences), falling back to the
		// holder's DV_ default. The getter must match the stored type or SharedPreferences throws
		// ClassCastException. A key matched by no branch leaves hasSettingsChanged untouched.
		if (key.equals("clock_scale")) {
			pm.clockScale = prefs.getFloat(key, pm.DV_clockScale);
			hasSettingsChanged = true;
		} else if (key.equals("day_light_intensity")) {
			pm.dayLightIntensity = prefs.getFloat(key, pm.DV_dayLightIntensity);
			hasSettingsChanged = true;
		} else if (key.equals("night_light_intensity")) {
			pm.nightLightIntensity = prefs.getFloat(key, pm.DV_nightLightIntensity);
			hasSettingsChanged = true;
		} else if (key.equals("light_mode_change")) {
			// List preferences store their entry values as strings, so "2" becomes 2 here; a value
			// that isn't a plain integer makes parseInt throw NumberFormatException.
			pm.lightModeChange = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_lightModeChange)));
			hasSettingsChanged = true;
		} else if (key.equals("light_mode_touch_change")) {
			pm.lightModeTouchChange = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_lightModeTouchChange)));
			hasSettingsChanged = true;
		} else if (key.equals("light_sensor_threshold")) {
			pm.lightThreshold = prefs.getFloat(key, pm.DV_lightThreshold);
			hasSettingsChanged = true;
		} else if (key.equals("light_sensor_sensibility")) {
			pm.lightSensibility = prefs.getFloat(key, pm.DV_lightSensibility);
			hasSettingsChanged = true;
		} else if (key.equals("time_day_start")) {
			pm.timeDayStart = prefs.getInt(key, pm.DV_timeDayStart);
			hasSettingsChanged = true;
		} else if (key.equals("time_day_end")) {
			pm.timeDayEnd = prefs.getInt(key, pm.DV_timeDayEnd);
			hasSettingsChanged = true;
		} else if (key.equals("clock_theme")) {
			pm.clockTheme = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_clockTheme)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_show_seconds")) {
			pm.clock_show_seconds = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if ((key.equals("clock_enable_user_color"))) {
			pm.clockEnableUserDayColor = prefs.getBoolean(key, false);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_mode")) {
			pm.clock_night_mode = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_clockNightModeFluo)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_user_hourminutes_day_color")) {
			pm.clock_hourminutes_day_color = prefs.getInt(key, pm.DV_clockHourminutesDayColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_user_seconds_day_color")) {
			pm.clock_seconds_day_color = prefs.getInt(key, pm.DV_clockSecondsDayColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_user_digit_night_color")) {
			pm.clockDigitNightFluoColor = prefs.getInt(key, pm.DV_clockDigitNightFluoColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_user_hourminutes_night_color")) {
			pm.clockHourMinutesNightFluoColor = prefs.getInt(key, pm.DV_clockHourminutesNightFluoColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_user_seconds_night_color")) {
			pm.clockSecondsNightFluoColor = prefs.getInt(key, pm.DV_clockSecondsNightFluoColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_enable_user_color")) {
			pm.clockEnableUserNightColor = prefs.getBoolean(key, false);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_standard_hourminutes_color")) {
			pm.clockHourMinuteNightStandardColor = prefs.getInt(key, pm.DV_clockHourMinuteNightStandardColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_standard_seconds_color")) {
			pm.clockSecondsNightStandardColor = prefs.getInt(key, pm.DV_clockSecondsNightStandardColor);
			hasSettingsChanged = true;
		} else if (key.equals("clock_day_background_type")) {
			// The background type list stores "true" or "false" as text; Boolean.parseBoolean
			// yields true only for "true" in any letter case, so any other stored text selects the
			// non-texture background.
			pm.clock_background_day_has_texture = Boolean.parseBoolean(prefs.getString(key, String.valueOf(true)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_day_background_color")) {
			pm.clock_background_user_day_color = prefs.getInt(key, pm.DV_clock_background_user_day_color);
			hasSettingsChanged = true;
		} else if (key.equals("clock_day_background_matrix_type")) {
			pm.clock_background_day_matrix_type = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_clock_background_day_matrix_type)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_day_background_filter_properties")) {
			// The filter preference packs four fields as
			// "brightness;contrast;saturation;blendColor", the last being the ARGB colour as a
			// signed decimal int. With an alpha byte of FF that int is negative, which
			// Integer.parseInt accepts. The stored string must hold all four fields or the
			// indexing below throws.
			String dayBgFilterProps = prefs.getString(key, "0;0;0;" + Color.parseColor("#FF8C796D"));
			String[] values = dayBgFilterProps.split(";");
			pm.clock_background_day_brightness = Float.parseFloat(values[0]);
			pm.clock_background_day_contrast = Float.parseFloat(values[1]);
			pm.clock_background_day_saturation = Float.parseFloat(values[2]);
			pm.clock_background_day_blendcolor = Integer.parseInt(values[3]);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_background_type")) {
			pm.clock_background_night_has_texture = Boolean.parseBoolean(prefs.getString(key, String.valueOf(pm.DV_clock_background_night_has_texture)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_background_color")) {
			pm.clock_background_user_night_color = prefs.getInt(key, pm.DV_clock_background_user_night_color);
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_background_matrix_type")) {
			pm.clock_background_night_matrix_type = Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_clock_background_night_matrix_type)));
			hasSettingsChanged = true;
		} else if (key.equals("clock_night_background_filter_properties")) {
			// Same four-field format as the day filter; the default starts darker and less
			// saturated, with brightness -0.2, contrast 0 and saturation -0.65.
			String nightBgFilterProps = prefs.getString(key, "-0.2;0;-0.65;" + Color.parseColor("#FF8C796D"));
			String[] values = nightBgFilterProps.split(";");
			pm.clock_background_night_brightness = Float.parseFloat(values[0]);
			pm.clock_background_night_contrast = Float.parseFloat(values[1]);
			pm.clock_background_night_saturation = Float.parseFloat(values[2]);
			pm.clock_background_night_blendcolor = Integer.parseInt(values[3]);
			hasSettingsChanged = true;
		} else if (key.equals("wp_global_light_power")) {
			pm.globalAddOnWinterLightPower = prefs.getFloat(key, pm.DV_globalAddOnWinterLightPower);
			hasSettingsChanged = true;
		} else if (key.equals("wp_snowflakes_visibility")) {
			pm.show_snowflakes = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_snowflakes_speed")) {
			pm.snowflakes_Duration = prefs.getFloat(key, pm.DV_snowflakes_Duration);
			hasSettingsChanged = true;
		} else if (key.equals("wp_snowflakes_density")) {
			pm.snowflakes_Density = prefs.getFloat(key, pm.DV_snowflakes_Density);
			hasSettingsChanged = true;
		} else if (key.equals("wp_snowflakes_transparency")) {
			pm.snowflakes_Transparency = prefs.getFloat(key, pm.DV_snowflakes_Transparency);
			hasSettingsChanged = true;
		} else if (key.equals("wp_snowflakes_texture")) {
			// The list stores an index, which the holder turns into a texture id before it is
			// saved in snowflakes_TextureId.
			pm.snowflakes_TextureId = pm.getSnowflakesTextureFromIndex(Integer.parseInt(prefs.getString(key, String.valueOf(pm.DV_snowflakes_TextureIndex))));
			hasSettingsChanged = true;
		} else if (key.equals("wp_show_left_streetlamp")) {
			pm.show_lampadaire_gauche = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_left_streetlamp_enable")) {
			pm.lampadaireGaucheLightActive = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_show_left_streetlamp_glow")) {
			pm.show_lampadaire_gauche_glow = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_left_streetlamp_max_power")) {
			pm.lightLampadaireGauchePowerMax = prefs.getFloat(key, pm.DV_lightLampadaireGauchePowerMax);
			hasSettingsChanged = true;
		} else if (key.equals("wp_left_streetlamp_min_power")) {
			pm.lightLampadaireGauchePowerMin = prefs.getFloat(key, pm.DV_lightLampadaireGauchePowerMin);
			hasSettingsChanged = true;
		} else if (key.equals("wp_left_streetlamp_duration")) {
			pm.lightLampadaireGaucheAnimDuration = prefs.getFloat(key, pm.DV_lightLampadaireGaucheAnimDuration);
			hasSettingsChanged = true;
		} else if (key.equals("wp_left_streetlamp_luminance")) {
			pm.lightLampadaireGaucheLuminance = prefs.getFloat(key, pm.DV_lightLampadaireGaucheLuminance);
			hasSettingsChanged = true;
		} else if (key.equals("wp_show_right_streetlamp")) {
			pm.show_lampadaire_droite = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_right_streetlamp_enable")) {
			pm.lampadaireDroiteLightActive = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_show_right_streetlamp_glow")) {
			pm.show_lampadaire_droite_glow = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("wp_right_streetlamp_max_power")) {
			pm.lightLampadaireDroitePowerMax = prefs.getFloat(key, pm.DV_lightLampadaireDroitePowerMax);
			hasSettingsChanged = true;
		} else if (key.equals("wp_right_streetlamp_min_power")) {
			pm.lightLampadaireDroitePowerMin = prefs.getFloat(key, pm.DV_lightLampadaireDroitePowerMin);
			hasSettingsChanged = true;
		} else if (key.equals("wp_right_streetlamp_duration")) {
			pm.lightLampadaireDroiteAnimDuration = prefs.getFloat(key, pm.DV_lightLampadaireDroiteAnimDuration);
			hasSettingsChanged = true;
		} else if (key.equals("wp_right_streetlamp_luminance")) {
			pm.lightLampadaireDroiteLuminance = prefs.getFloat(key, pm.DV_lightLampadaireDroiteLuminance);
			hasSettingsChanged = true;
		} else if (key.equals("use_acc_sensor")) {
			pm.useSensor = prefs.getBoolean(key, true);
			hasSettingsChanged = true;
		} else if (key.equals("fps")) {
			// The frame rate list stores text such as "30", parsed here as a float, 30.0f.
			pm.fps = Float.parseFloat(prefs.getString(key, String.valueOf(pm.DV_fps)));
			hasSettingsChanged = true;
		}
	}
	
	/**
	 * Acts as change listener for preferences that control other preferences, click listener for
	 * the link items, and selection listener for locked add-on preferences, whose taps are routed
	 * to onSelection.
	 */
	public static class SettingsFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, OnSelectionListener {
	
		/**
		 * Handed to the snowflake texture list as preview images, in the order given here.
		 */
		private static int[] SNOWFLAKES_PREVIEWS = new int[] {
			R.drawable.preview_flocons_v0,
			R.drawable.preview_flocons_v1,
			R.drawable.preview_flocons_v2,
			R.drawable.preview_flocons_v3,
			R.drawable.preview_flocons_v4
		};

		/**
		 * Key-to-preference map of every night pack preference, used for lookup by key, for
		 * locking the whole pack in one loop and by onSelection to choose which pack to offer.
		 * Values come from findPreference, so each key must match the XML; a missing one stores
		 * null and fails later when cast or used.
		 */
		private HashMap<String, Preference> mPackNightPrefs;
		/**
		 * Same role as the night map, for the winter pack preferences, including the streetlamp
		 * and snowflake settings.
		 */
		private HashMap<String, Preference> mPackWinterPrefs;

		private Preference prefDayBackgroundColor;
		private Preference prefDayBackgroundFilterType;
		private ImageFilterPreference prefDayBackgroundFilterProps;
		/**
		 * The three groups and the winter screen are kept as fields because
		 * setAddOnsPreferencesVisibility detaches them from their parents; once detached
		 * findPreference can no longer reach them, so these references are the only way to add
		 * them back.
		 */
		private PreferenceGroup mPrefGroupLightChange;
		private PreferenceGroup mPrefGroupNightMode;
		private PreferenceGroup mPrefGroupBackgroundNight;
		private PreferenceGroup mPrefScreenWinterAddon;
		/**
		 * Held for the lock-state updates and for the key comparison in onSelection, since the
		 * theme is in neither pack map.
		 */
		private ListPreferenceCompatibility mPrefClockTheme;
		
		// Billing 
		IabHelper mHelper;

		/**
		 * Shown at the end of onCreate, then dismissed and nulled by a billing callback or by
		 * onDestroy, whichever runs first.
		 */
		AlertDialog mLoadingDialog;
		
		/**
		 * All three start locked and are only ever switched to false in this class, once ownership
		 * is confirmed by the inventory or by cached flags.
		 */
		boolean		mIsAddonNightLocked = true;
		boolean		mIsAddonWinterLocked = true;
		boolean 	mIsAddonAllInOneLocked = true;
		/**
		 * Set after a billing callback has applied the lock states (the setup callback on failure,
		 * or the inventory callback); until then onStart leaves lock states alone.
		 */
		boolean		mIsListenersCalled = false;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before addPreferencesFromResource so the inflated preferences read and
			// write the wallpaper's file, the one the activity listens to, rather than the default
			// file.
			getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_FILE_NAME);
			addPreferencesFromResource(R.xml.settings);
			
			// Used to check for the light sensor, the accelerometer and the gravity sensor.
			SensorCapacities sensorCapacities = new SensorCapacities(getActivity());

			/***************************************************************************
			 * === Preferences this fragment cares about (to make visible/invisible)
			 ***************************************************************************/
			// category_global_parameters page
			mPackNightPrefs = new HashMap<String, Preference>();
			mPackNightPrefs.put("night_light_intensity", findPreference("night_light_intensity"));
			// Light change
			mPackNightPrefs.put("light_mode_change", findPreference("light_mode_change"));
			mPackNightPrefs.put("light_mode_touch_change", findPreference("light_mode_touch_change"));
			mPackNightPrefs.put("light_sensor_threshold", findPreference("light_sensor_threshold"));
			mPackNightPrefs.put("light_sensor_sensibility", findPreference("light_sensor_sensibility"));
			mPackNightPrefs.put("time_day_start", findPreference("time_day_start"));
			mPackNightPrefs.put("time_day_end", findPreference("time_day_end"));
			// Clock night mode
			mPackNightPrefs.put("clock_night_mode", findPreference("clock_night_mode"));
			mPackNightPrefs.put("clock_user_digit_night_color", findPreference("clock_user_digit_night_color"));
			mPackNightPrefs.put("clock_user_hourminutes_night_color", findPreference("clock_user_hourminutes_night_color"));
			mPackNightPrefs.put("clock_user_seconds_night_color", findPreference("clock_user_seconds_night_color"));
			mPackNightPrefs.put("clock_night_enable_user_color", findPreference("clock_night_enable_user_color"));
			mPackNightPrefs.put("clock_night_standard_hourminutes_color", findPreference("clock_night_standard_hourminutes_color"));
			mPackNightPrefs.put("clock_night_standard_seconds_color", findPreference("clock_night_standard_seconds_color"));
			// Night background
			mPackNightPrefs.put("clock_night_background_type", findPreference("clock_night_background_type"));
			mPackNightPrefs.put("clock_night_background_color", findPreference("clock_night_background_color"));
			mPackNightPrefs.put("clock_night_background_matrix_type", findPreference("clock_night_background_matrix_type"));
			mPackNightPrefs.put("clock_night_background_filter_properties", findPreference("clock_night_background_filter_properties"));
			// parent preferences
			mPrefGroupLightChange = (PreferenceGroup) findPreference("category_light_parameters");
			mPrefGroupNightMode = (PreferenceGroup) findPreference("category_clock_night_mode");
			mPrefGroupBackgroundNight = (PreferenceGroup) findPreference("category_background_night_properties");
			
			// Winter
			mPackWinterPrefs = new HashMap<String, Preference>();
			mPackWinterPrefs.put("wp_global_light_power", findPreference("wp_global_light_power"));
			// Snowflakes
			mPackWinterPrefs.put("wp_snowflakes_visibility", findPreference("wp_snowflakes_visibility"));
			mPackWinterPrefs.put("wp_snowflakes_speed", findPreference("wp_snowflakes_speed"));
			mPackWinterPrefs.put("wp_snowflakes_density", findPreference("wp_snowflakes_density"));
			mPackWinterPrefs.put("wp_snowflakes_transparency", findPreference("wp_snowflakes_transparency"));
			mPackWinterPrefs.put("wp_snowflakes_texture", findPreference("wp_snowflakes_texture"));
			// Left streetlamp
			mPackWinterPrefs.put("wp_show_left_streetlamp", findPreference("wp_show_left_streetlamp"));
			mPackWinterPrefs.put("wp_left_streetlamp_enable", findPreference("wp_left_streetlamp_enable"));
			mPackWinterPrefs.put("wp_show_left_streetlamp_glow", findPreference("wp_show_left_streetlamp_glow"));
			mPackWinterPrefs.put("wp_left_streetlamp_max_power", findPreference("wp_left_streetlamp_max_power"));
			mPackWinterPrefs.put("wp_left_streetlamp_min_power", findPreference("wp_left_streetlamp_min_power"));
			mPackWinterPrefs.put("wp_left_streetlamp_duration", findPreference("wp_left_streetlamp_duration"));
			mPackWinterPrefs.put("wp_left_streetlamp_luminance", findPreference("wp_left_streetlamp_luminance"));
			// Right streetlamp
			mPackWinterPrefs.put("wp_show_right_streetlamp", findPreference("wp_show_right_streetlamp"));
			mPackWinterPrefs.put("wp_right_streetlamp_enable", findPreference("wp_right_streetlamp_enable"));
			mPackWinterPrefs.put("wp_show_right_streetlamp_glow", findPreference("wp_show_right_streetlamp_glow"));
			mPackWinterPrefs.put("wp_right_streetlamp_max_power", findPreference("wp_right_streetlamp_max_power"));
			mPackWinterPrefs.put("wp_right_streetlamp_min_power", findPreference("wp_right_streetlamp_min_power"));
			mPackWinterPrefs.put("wp_right_streetlamp_duration", findPreference("wp_right_streetlamp_duration"));
			mPackWinterPrefs.put("wp_right_streetlamp_luminance", findPreference("wp_right_streetlamp_luminance"));
			// parent preferences
			mPrefScreenWinterAddon = (PreferenceGroup) findPreference("screen_winter_pack_settings");
			
			/***************************************************************************
			 * === Initializing Addon Properties === 
			 ***************************************************************************/
			// Snowflake winter texture
			ImageListPreference prefSnowflakesTex = (ImageListPreference) mPackWinterPrefs.get("wp_snowflakes_texture");
			prefSnowflakesTex.setDrawables(SNOWFLAKES_PREVIEWS);

			// Light Mode Change preference and other dependant ones
			ListPreferenceCompatibility prefLightMode = (ListPreferenceCompatibility) mPackNightPrefs.get("light_mode_change");
			// onPreferenceChange always returns true, so the new value is saved after the
			// dependent preferences have been updated.
			prefLightMode.setOnPreferenceChangeListener(this);
			
			// With no light sensor the third list entry is marked unavailable through the state
			// array, and the threshold and sensibility summaries switch to text saying the sensor
			// is missing.
			if (!sensorCapacities.isPeripheralAvailable(SensorCapacities.Peripheral.Light)) {
				prefLightMode.setEntries(R.array.user_light_mode_ambient_light_not_available);
				prefLightMode.setEntriesState(new boolean[] {
					true, true, false
				});
				mPackNightPrefs.get("light_sensor_threshold").setSummary(
						R.string.light_sensor_threshold_not_available_summary);
				mPackNightPrefs.get("light_sensor_sensibility").setSummary(
						R.string.light_sensor_sensibility_not_available_summary);
			}
			// Sets the starting enabled state from the saved value; getValue must return a number
			// string here, so the list needs a value or a default in the XML.
			updateLightModePreferences(Integer.parseInt(prefLightMode.getValue()));

			// Clock Night Mode preference and dependency
			ListPreferenceCompatibility prefNightMode = (ListPreferenceCompatibility) mPackNightPrefs.get("clock_night_mode");
			prefNightMode.setOnPreferenceChangeListener(this);
			
			CheckBoxPreferenceCompatibility prefNightEnableUserColor = (CheckBoxPreferenceCompatibility) mPackNightPrefs.get("clock_night_enable_user_color");
			prefNightEnableUserColor.setOnPreferenceChangeListener(this);
			// Night colour preferences depend on both the checkbox and the mode, so both current
			// values are passed.
			updateNightModePreferences(prefNightEnableUserColor.isChecked(), Integer.parseInt(prefNightMode.getValue()));

			// BackgroundImage Day preferences
			ListPreference prefDayBackgroundType = (ListPreference) findPreference("clock_day_background_type");
			prefDayBackgroundColor = findPreference("clock_day_background_color");
			prefDayBackgroundFilterType = findPreference("clock_day_background_matrix_type");
			prefDayBackgroundFilterProps = (ImageFilterPreference) findPreference("clock_day_background_filter_properties");
			prefDayBackgroundType.setOnPreferenceChangeListener(this);
			prefDayBackgroundFilterType.setOnPreferenceChangeListener(this);
			// The day type list holds "true" or "false"; this also sets the colour, filter type
			// and filter properties enabled states.
			updateBackgroundTypePreferences(Boolean.parseBoolean(prefDayBackgroundType.getValue()), true);
			
			// BackgroundImage Night preferences
			ListPreference prefNightBackgroundType = (ListPreference) mPackNightPrefs.get("clock_night_background_type");
			prefNightBackgroundType.setOnPreferenceChangeListener(this);
			Preference prefNightBackgroundFilterType = mPackNightPrefs.get("clock_night_background_matrix_type");
			prefNightBackgroundFilterType.setOnPreferenceChangeListener(this);
			// Same as the day call but for the night background preferences held in the night map.
			updateBackgroundTypePreferences(Boolean.parseBoolean(prefNightBackgroundType.getValue()), false);
			
			//Clock theme Winter
			mPrefClockTheme = (ListPreferenceCompatibility) findPreference("clock_theme");
			mPrefClockTheme.setOnPreferenceChangeListener(this);
			// Sets the winter preferences' enabled state and the texture both filter previews use,
			// from the saved theme.
			updateClockThemePrefs(Integer.parseInt(mPrefClockTheme.getValue()));
			
			//Users preferences
			CheckBoxPreferenceCompatibility prefUseAccSensor = (CheckBoxPreferenceCompatibility) findPreference("use_acc_sensor");
			// The sensor option is disabled only when neither the accelerometer nor the gravity
			// sensor is present; either one is enough.
			if (!sensorCapacities.isPeripheralAvailable(SensorCapacities.Peripheral.Accelerometer)
				&& !sensorCapacities.isPeripheralAvailable(SensorCapacities.Peripheral.Gravity) ) {
				prefUseAccSensor.setSummary(R.string.use_acc_sensor_not_available_summary);
				prefUseAccSensor.setEnabled(false);
			}

		// In-app purchases list, share and rate
			findPreference("show_inapp_purchases_list").setOnPreferenceClickListener(this);
			findPreference("share").setOnPreferenceClickListener(this);
			findPreference("rate").setOnPreferenceClickListener(this);
			
			// Clicks on this preference reach onPreferenceClick, where any key other than the
			// purchases list is first passed to checkAndGetProductLink.
			Preference prefRecommendedProduct = PreferenceUtils.createRecommandedProductPreference(getActivity(), 6);
			prefRecommendedProduct.setOnPreferenceClickListener(this);
			PreferenceCategory pcRecApp = (PreferenceCategory) findPreference("recommended_apps_category");
			pcRecApp.addPreference(prefRecommendedProduct);

			CheckBoxPreference cbPrefAddOnsVisibility = (CheckBoxPreference) findPreference("show_prefs_addons");
			cbPrefAddOnsVisibility.setOnPreferenceChangeListener(this);

			// The add-on groups come from the XML already attached, so only the unchecked case
			// needs any work here.
			if (!cbPrefAddOnsVisibility.isChecked()) {
				setAddOnsPreferencesVisibility(false);
			}
			
			// Billing
			AddonsHelper.initializeAddonsValues(getActivity());
			
			// The layout is inflated with no parent because the dialog supplies its own container.
			mLoadingDialog = AddonsHelper.createLoadingDialog(getActivity(), getActivity().getLayoutInflater().inflate(R.layout.layout_loading_dialog, null), R.string.loading_settings);
			mLoadingDialog.show();
			
			// Create the helper, passing it our context and the public key to verify signatures with
			mHelper = new IabHelper(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			// Inventory is queried asynchronously once setup finishes. Until a callback sets the
			// lock state, the loading dialog above covers the screen. Both callbacks dismiss it
			// and set mIsListenersCalled.
			mHelper.startSetup(mIabSetupListener);
		}

		@Override
		public void onStart() {
			super.onStart();
			
			// Once billing has settled, this picks up ownership flags written to the shared file
			// since, for example on return from another activity. Lock states only move towards
			// unlocked here. An owned all-in-one pack unlocks both packs and skips the individual
			// checks.
			if (mIsListenersCalled) {
				SharedPreferences sp = getActivity().getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
				
				if (mIsAddonAllInOneLocked && AddonsHelper.hasAddonAllInOne(sp)) {
					mIsAddonAllInOneLocked = false;
					setAddonAllInOneLockState(false);
				} else {
					if (mIsAddonNightLocked && AddonsHelper.hasAddonNight(sp)) {
						mIsAddonNightLocked = false;
						setAddonNightLockState(false);
					}
					if (mIsAddonWinterLocked && AddonsHelper.hasAddonWinter(sp)) {
						mIsAddonWinterLocked = false;
						setAddonWinterLockState(false);
					}
				}

				// Mise a jour des parametres du theme d'horloge
				updatePrefClockThemeLockState();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			
			// Dismissing here keeps the dialog window from outliving the fragment when billing has
			// not answered yet; the callbacks test both fields for null before using them.
			if (mLoadingDialog != null) mLoadingDialog.dismiss();
			mLoadingDialog = null;
			
			// dispose releases the helper's connection to the billing service.
			if (mHelper != null) mHelper.dispose();
			mHelper = null;
			
			// The pack maps and cached preference references are dropped along with the fragment.
			mPackNightPrefs.clear();
			mPackNightPrefs = null;
			
			mPackWinterPrefs.clear();
			mPackWinterPrefs = null;
			
			prefDayBackgroundColor = null;
			prefDayBackgroundFilterType = null;
			prefDayBackgroundFilterProps = null;
			mPrefGroupBackgroundNight = null;
			mPrefGroupLightChange = null;
			mPrefGroupNightMode = null;
			mPrefScreenWinterAddon = null;
			mPrefClockTheme = null;
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Returned to the framework to report whether this fragment handled the click; only
			// keys matched by none of the branches report false.
			boolean processed = true;
			String key = preference.getKey();
			
			if (key.equals("show_inapp_purchases_list")) {
				Intent intent = new Intent(getActivity(), ActivityAddonsList.class);
				startActivity(intent);
			} else {
				// A non-null result is treated as a URI and opened with ACTION_VIEW; null falls
				// through to the share and rate keys.
				String appPackageName = PreferenceUtils.checkAndGetProductLink(key);
			    if (appPackageName != null) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
					startActivity(intent);
			    } else {
					if (key.equals("share")) {
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// The shared text is the string resource directly followed by the package
						// name; no separator is added here.
						String shareBody = getResources().getString(R.string.shared_content) + getActivity().getPackageName();
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.lwp_name));
						startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharing_method)));
					} else if (key.equals("rate")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
						startActivity(intent);
					} else {
						processed = false;
					}
				}
			}
			return processed;
		}

		// Process all preferences changes handlers
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Runs before the new value is saved, so the preference still holds its old value;
			// that is why newValue is passed on explicitly. Checkbox values arrive as Boolean and
			// list values as String. Returning true lets every change be stored.
			String key = preference.getKey();
			
			if(key.equals("show_prefs_addons")) {
				setAddOnsPreferencesVisibility((Boolean) newValue);
			} else if (key.equals("clock_theme")) {
				updateClockThemePrefs(Integer.parseInt((String) newValue));
			} else if (key.equals("light_mode_change")) {
				updateLightModePreferences(Integer.parseInt((String) newValue));
			} else if (key.equals("clock_day_background_type")) {
				updateBackgroundTypePreferences(Boolean.parseBoolean((String) newValue), true);
			} else if (key.equals("clock_day_background_matrix_type")) {
				updateBackgroundFilterPropsPreference(Integer.parseInt((String) newValue), true);
			} else if (key.equals("clock_night_background_type")) {
				updateBackgroundTypePreferences(Boolean.parseBoolean((String) newValue), false);
			} else if  (key.equals("clock_night_background_matrix_type")) { 
				updateBackgroundFilterPropsPreference(Integer.parseInt((String) newValue), false);
			} else if (key.equals("clock_night_enable_user_color")) {
				// Only the checkbox is changing, so the mode is read from the list's saved value.
				int nightMode = Integer.parseInt(((ListPreferenceCompatibility) mPackNightPrefs.get("clock_night_mode")).getValue());
				updateNightModePreferences((Boolean) newValue, nightMode);
			} else if (key.equals("clock_night_mode")) {
				// Only the mode is changing, so the checkbox's current state is read from the
				// preference.
				boolean isDependencyEnabled = ((CheckBoxPreferenceCompatibility) mPackNightPrefs.get("clock_night_enable_user_color")).isChecked();
				updateNightModePreferences(isDependencyEnabled, Integer.parseInt((String)newValue));
			}
			return true;
		}

		@Override
		public void onSelection(String key, Object data) {
			// Night keys open the choice screen with PACKS_TO_SHOW_NIG_ALL; winter keys and the
			// clock theme open it with PACKS_TO_SHOW_WIN_ALL. A key matching none of them starts
			// the screen without the extra.
			Intent intent = new Intent(getActivity(), ActivityAddonsChoice.class);
			
			if (mPackNightPrefs.containsKey(key)) {
				intent.putExtra(ActivityAddonsChoice.INTENT_EXTRA_NAME, ActivityAddonsChoice.PACKS_TO_SHOW_NIG_ALL);
			} else if (mPackWinterPrefs.containsKey(key)) {
				intent.putExtra(ActivityAddonsChoice.INTENT_EXTRA_NAME, ActivityAddonsChoice.PACKS_TO_SHOW_WIN_ALL);
			} else if (mPrefClockTheme.getKey().equals(key)) {
				intent.putExtra(ActivityAddonsChoice.INTENT_EXTRA_NAME, ActivityAddonsChoice.PACKS_TO_SHOW_WIN_ALL);
			}
			startActivity(intent);
		}

		// Preferences visibility management
		// Seasonal Theme
		private void updateClockThemePrefs(int clockTheme) {
			// Selecting the winter theme enables every winter preference; any other theme disables
			// them while leaving them visible. The winter theme also picks the first drawable for
			// the filter previews, every other theme the second.
			boolean show_winter_settings = (clockTheme == PreferenceManager.THEME_WINTER);
			int texResIdToUseForImageFilters = show_winter_settings ?
					R.drawable.londre_hiver_512x512 : R.drawable.tex_background_01_retrolondon_01;

			// Enabled state is separate from the lock state set by setAddonWinterLockState; both
			// are applied to the same preferences.
			mPackWinterPrefs.get("wp_global_light_power").setEnabled(show_winter_settings);

			mPackWinterPrefs.get("wp_snowflakes_visibility").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_snowflakes_speed").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_snowflakes_density").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_snowflakes_transparency").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_snowflakes_texture").setEnabled(show_winter_settings);
			
			mPackWinterPrefs.get("wp_show_left_streetlamp").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_left_streetlamp_enable").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_show_left_streetlamp_glow").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_left_streetlamp_max_power").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_left_streetlamp_min_power").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_left_streetlamp_duration").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_left_streetlamp_luminance").setEnabled(show_winter_settings);
			
			mPackWinterPrefs.get("wp_show_right_streetlamp").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_right_streetlamp_enable").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_show_right_streetlamp_glow").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_right_streetlamp_max_power").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_right_streetlamp_min_power").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_right_streetlamp_duration").setEnabled(show_winter_settings);
			mPackWinterPrefs.get("wp_right_streetlamp_luminance").setEnabled(show_winter_settings);
			
			// Day and night filter previews share the one texture picked above.
			prefDayBackgroundFilterProps.setDrawableUsedForResult(texResIdToUseForImageFilters);
			((ImageFilterPreference)mPackNightPrefs.get("clock_night_background_filter_properties")).setDrawableUsedForResult(texResIdToUseForImageFilters);
		}

		// Clock Night Mode
		private void updateNightModePreferences(boolean clockNightColorDependency, int clockNightModeType) {
			// The standard night mode enables the standard colours and the fluorescent mode enables
			// the fluorescent colours. Any other mode disables both sets. Both sets also need the
			// user colour checkbox.
			boolean isNightStandardModeSelected = (clockNightModeType == ClockRetroLondon01.NIGHT_MODE_STANDARD);
			boolean isNightFluorModeSelected = (clockNightModeType == ClockRetroLondon01.NIGHT_MODE_FLUO);

			// Standard
			mPackNightPrefs.get("clock_night_standard_hourminutes_color").setEnabled(clockNightColorDependency && isNightStandardModeSelected);
			mPackNightPrefs.get("clock_night_standard_seconds_color").setEnabled(clockNightColorDependency && isNightStandardModeSelected);
			
			// Fluorescent
			mPackNightPrefs.get("clock_user_digit_night_color").setEnabled(clockNightColorDependency && isNightFluorModeSelected);
			mPackNightPrefs.get("clock_user_hourminutes_night_color").setEnabled(clockNightColorDependency && isNightFluorModeSelected);
			mPackNightPrefs.get("clock_user_seconds_night_color").setEnabled(clockNightColorDependency && isNightFluorModeSelected);
		}
		
		// Light panel: 0 = touch, 1 = time, 2 = light sensor
		private void updateLightModePreferences(int lightMode) {
			GlobalApplicationData gad = GlobalApplicationData.getInstance();
			// Stores the list's saved mode as the previous mode. Called from onPreferenceChange,
			// that saved value is still the mode being left; called from onCreate, it equals the
			// current mode. This only happens while a renderer exists.
			if (gad.isThereARenderer()) {
				PreferenceManager.getInstance().pPreviousLightMode =
						Integer.parseInt(((ListPreferenceCompatibility) mPackNightPrefs.get("light_mode_change")).getValue());
			}
			
			// Example: lightMode 2 enables threshold and sensibility and disables the touch and
			// both time preferences; lightMode 1 enables only the two time preferences.
			mPackNightPrefs.get("light_mode_touch_change").setEnabled(lightMode == 0);
			
			mPackNightPrefs.get("light_sensor_threshold").setEnabled(lightMode == 2);

			mPackNightPrefs.get("light_sensor_sensibility").setEnabled(lightMode == 2);
			
			mPackNightPrefs.get("time_day_start").setEnabled(lightMode == 1);
			mPackNightPrefs.get("time_day_end").setEnabled(lightMode == 1);
		}
		
		// Background
		private void updateBackgroundTypePreferences(boolean isBackgroundHasTexture, boolean isForDay) {
			// A texture background disables the colour and enables the filter type, then lets the
			// filter type decide the properties; a plain colour background enables the colour and
			// disables both filter preferences whatever filter is saved.
			if (isBackgroundHasTexture) {
				if (isForDay) {
					prefDayBackgroundColor.setEnabled(false);
					prefDayBackgroundFilterType.setEnabled(true);
					updateBackgroundFilterPropsPreference(Integer.parseInt(((ListPreference) prefDayBackgroundFilterType).getValue()), true);
				} else {
					mPackNightPrefs.get("clock_night_background_color").setEnabled(false);
					mPackNightPrefs.get("clock_night_background_matrix_type").setEnabled(true);
					updateBackgroundFilterPropsPreference(Integer.parseInt(((ListPreference) mPackNightPrefs.get("clock_night_background_matrix_type")).getValue()), false);
				}
			} else {
				if (isForDay) {
					prefDayBackgroundColor.setEnabled(true);
					prefDayBackgroundFilterType.setEnabled(false);
					prefDayBackgroundFilterProps.setEnabled(false);
				} else {
					mPackNightPrefs.get("clock_night_background_color").setEnabled(true);
					mPackNightPrefs.get("clock_night_background_matrix_type").setEnabled(false);
					mPackNightPrefs.get("clock_night_background_filter_properties").setEnabled(false);
				}
			}
		}

		private void updateBackgroundFilterPropsPreference(int filterType, boolean isForDay) {
			// Filter type 0 disables the properties preference; any other type enables it and
			// passes the type on, so the value 2 enables it with filter 2.
			boolean isFilterEnable = (filterType != 0);
			if (isForDay) {
				prefDayBackgroundFilterProps.setEnabled(isFilterEnable);
				if (isFilterEnable) prefDayBackgroundFilterProps.setFilterType(filterType);
			} else {
				mPackNightPrefs.get("clock_night_background_filter_properties").setEnabled(isFilterEnable);
				if (isFilterEnable) ((ImageFilterPreference)mPackNightPrefs.get("clock_night_background_filter_properties")).setFilterType(filterType);
			}
		}

		/**
		 * Adds or removes the single night light intensity preference, the three night groups and
		 * the winter screen. Removal detaches them but the fields and maps keep the references,
		 * which the add branch reattaches.
		 */
		private void setAddOnsPreferencesVisibility(boolean isBillingAddOnsAllowed) {
			if (isBillingAddOnsAllowed) {
				PreferenceGroup pg = (PreferenceGroup) findPreference("category_global_parameters");
				pg.addPreference(mPackNightPrefs.get("night_light_intensity"));
				
				pg = (PreferenceGroup) findPreference("screen_global_settings");
				pg.addPreference(mPrefGroupLightChange);

				pg = (PreferenceGroup) findPreference("screen_clock_settings");
				pg.addPreference(mPrefGroupNightMode);
				
				pg = (PreferenceGroup) findPreference("screen_background_settings");
				pg.addPreference(mPrefGroupBackgroundNight);

				pg = (PreferenceGroup) findPreference("category_clock_parameters");
				pg.addPreference(mPrefScreenWinterAddon);
				
			} else {
				PreferenceGroup pg = (PreferenceGroup) findPreference("category_global_parameters");
				pg.removePreference(mPackNightPrefs.get("night_light_intensity"));
				
				pg = (PreferenceGroup) findPreference("screen_global_settings");
				pg.removePreference(mPrefGroupLightChange);

				pg = (PreferenceGroup) findPreference("screen_clock_settings");
				pg.removePreference(mPrefGroupNightMode);
				
				pg = (PreferenceGroup) findPreference("screen_background_settings");
				pg.removePreference(mPrefGroupBackgroundNight);

				pg = (PreferenceGroup) findPreference("category_clock_parameters");
				pg.removePreference(mPrefScreenWinterAddon);
			}
		}


		/**
		 * The all-in-one pack covers both packs, so its state is applied to each of them.
		 */
		final void setAddonAllInOneLockState(boolean locked) {
			setAddonNightLockState(locked);
			setAddonWinterLockState(locked);
		}

		// Lock states: 1 = locked, 3 = unlocked
		final void setAddonNightLockState(boolean locked) {
			// Locked preferences get state 1 and this fragment as selection listener, so taps lead
			// to onSelection; unlocking sets state 3 and leaves the listener in place. Each value
			// is cast, so every mapped preference must implement ILockablePreference.
			if (locked) {
				ILockablePreference pref;
				for (Map.Entry<String, Preference> pair : mPackNightPrefs.entrySet()) {
					pref = (ILockablePreference) pair.getValue();
					pref.setLockState(1);
					pref.setOnSelectionListener(this);
				}
			} else {
				ILockablePreference pref;
				for (Map.Entry<String, Preference> pair : mPackNightPrefs.entrySet()) {
					pref = (ILockablePreference) pair.getValue();
					pref.setLockState(3);
				}
			}
		}

		/**
		 * Mirrors the night pack loop over the winter map, with the same states and listener.
		 */
		final void setAddonWinterLockState(boolean locked) {
			if (locked) {
				ILockablePreference pref;
				for (Map.Entry<String, Preference> pair : mPackWinterPrefs.entrySet()) {
					pref = (ILockablePreference) pair.getValue();
					pref.setLockState(1);
					pref.setOnSelectionListener(this);
				}
			} else {
				ILockablePreference pref;
				for (Map.Entry<String, Preference> pair : mPackWinterPrefs.entrySet()) {
					pref = (ILockablePreference) pair.getValue();
					pref.setLockState(3);
				}
			}
		}

		// Lock states: 2 = partially locked, 3 = unlocked
		final void updatePrefClockThemeLockState() {
			// The theme list is partly locked only while neither the all-in-one nor the winter
			// pack is owned; owning either unlocks the whole list. The entry array marks the first
			// entry true and the second false.
			if (mIsAddonAllInOneLocked && mIsAddonWinterLocked) {
				mPrefClockTheme.setLockState(2);
				mPrefClockTheme.setOnSelectionListener(this);
				mPrefClockTheme.setPartialLockEntries(new boolean[] {true, false});
			} else {
				mPrefClockTheme.setLockState(3);
			}
		}
		
		/***************************************************************************
		 * === Internal billing initialization listeners === 
		 ***************************************************************************/
		// Callback for when initialization is done
		private IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// A null helper means onDestroy already ran, so no query is started.
					if (mHelper != null) mHelper.queryInventoryAsync(false, mIabInventoryListener);
				} else {
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
						// The three locked flags stay true, so the theme list also ends up partly
						// locked.
						setAddonAllInOneLockState(true);
					} else {
						// Reads the cached ownership flags, which the inventory callback writes
						// after a successful query.
						SharedPreferences sp = getActivity().getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
						
						if (AddonsHelper.hasAddonAllInOne(sp)) {
							mIsAddonAllInOneLocked = false;
							setAddonAllInOneLockState(false);
						} else {
							if (AddonsHelper.hasAddonNight(sp)) mIsAddonNightLocked = false;
							setAddonNightLockState(mIsAddonNightLocked);

							if (AddonsHelper.hasAddonWinter(sp)) mIsAddonWinterLocked = false;
							setAddonWinterLockState(mIsAddonWinterLocked);
						}
					}
					
					updatePrefClockThemeLockState();
					
					if (mLoadingDialog != null) mLoadingDialog.dismiss();
					mLoadingDialog = null;
					mIsListenersCalled = true;
				}
			}
		};

		// Listener that's called when we finish querying the items and subscriptions we own
		IabHelper.QueryInventoryFinishedListener mIabInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				// we need to update our accessible prefs if user owns some stuff
				SharedPreferences sp = getActivity().getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
				if (result.isSuccess()) {
					// Do we have the all-in-one pack ? (purchase state 0 = purchased)
					String targetPackageName = "com.zalravia.livewallpaper.retrolondonclock.all_in_one_pack";
					// getPurchase is only reached after hasPurchase confirms the entry exists.
					if (inv.hasPurchase(targetPackageName)
						&& (inv.getPurchase(targetPackageName)).getPurchaseState() == 0) {
						
						mIsAddonAllInOneLocked = false;
						AddonsHelper.writeAddonAllInOneOwnedValue(sp, true);
						setAddonAllInOneLockState(mIsAddonAllInOneLocked);
						
					} else {
						AddonsHelper.writeAddonAllInOneOwnedValue(sp, false);
						
						// Do we have the night pack?
						targetPackageName = "com.zalravia.livewallpaper.retrolondonclock.night_pack";
						if (inv.hasPurchase(targetPackageName)
							&& (inv.getPurchase(targetPackageName)).getPurchaseState() == 0) {
							mIsAddonNightLocked = false;
						}
						AddonsHelper.writeAddonNightOwnedValue(sp, !mIsAddonNightLocked);
						setAddonNightLockState(mIsAddonNightLocked);
						
						// Do we have the winter pack?
						targetPackageName = "com.zalravia.livewallpaper.retrolondonclock.winter_pack";
						if (inv.hasPurchase(targetPackageName)
							&& (inv.getPurchase(targetPackageName)).getPurchaseState() == 0) {
							mIsAddonWinterLocked = false;
						}
						AddonsHelper.writeAddonWinterOwnedValue(sp, !mIsAddonWinterLocked);
						setAddonWinterLockState(mIsAddonWinterLocked);
					}					
				} else {
					// A failed query falls back to the cached flags, the same way as a failed
					// setup.
					if (AddonsHelper.hasAddonAllInOne(sp)) {
						mIsAddonAllInOneLocked = false;
						setAddonAllInOneLockState(false);
					} else {
						if (AddonsHelper.hasAddonNight(sp)) mIsAddonNightLocked = false;
						setAddonNightLockState(mIsAddonNightLocked);
						
						if (AddonsHelper.hasAddonWinter(sp)) mIsAddonWinterLocked = false;
						setAddonWinterLockState(mIsAddonWinterLocked);
					}
				}
				
				// Mise a jour des parametres du theme d'horloge
				updatePrefClockThemeLockState();
				
				// On masque le loading dialog & on annonce la couleur : tout a été initialisé
				if (mLoadingDialog != null) mLoadingDialog.dismiss();
				mLoadingDialog = null;
				mIsListenersCalled = true;
			}
		};
	}
}
