/*
 * Holds every wallpaper setting as public fields in one lazily created instance, filled once from
 * the private preferences file "RETRO_LONDON_CLOCK_PREFERENCES" when getInstance is first called.
 * Each setting has a DV_ constant that serves as its fallback when the key is absent, and a few
 * fields, such as the sensor tuning and background texture index, always take their DV_ value
 * without reading the file. List-style settings are stored as strings and parsed to numbers, while
 * each background filter arrives as one semicolon-joined string that is split into four values.
 * Because init runs only from the private constructor, later changes to the stored file do not
 * reach this instance. The color helpers convert between 0..1 float triples, Vector3 and packed
 * Android color ints.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.zalravia.papaya3D.graphics.MatrixColor5x5Factory;
import com.zalravia.papaya3D.math.Vector3;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

public class PreferenceManager {
	/**
	 * Created on the first getInstance call; nothing in this class resets it, so init and its
	 * settings reads happen once.
	 */
	private static PreferenceManager instance = null;
	
	/**
	 * Values that clockTheme can take, parsed from the "clock_theme" string setting.
	 */
	public final static int THEME_DEFAULT 	= 0,
							THEME_WINTER 	= 1;
	
	/**
	 * Drawable resource ids chosen by getSnowflakesTextureFromIndex; the stored setting holds a
	 * position in this array, not an id.
	 */
	private static int SNOWFLAKES_TEXTURES[] = {
		R.drawable.flocons_v0,
		R.drawable.flocons_v1,
		R.drawable.flocons_v2,
		R.drawable.flocons_v3,
		R.drawable.flocons_v4
	};
	
	/**
	 * Stored as a string, so a non-numeric value in the file makes init throw
	 * NumberFormatException.
	 */
	public float fps;
	
	public boolean useSensor;
	/**
	 * init never reads sensorMode through sensorReversePitchRotation from the file; they always
	 * equal their DV_ constants.
	 */
	public int sensorMode;
	public int sensorRate;
	public int sensorFilterType;
	public float sensorFilterCoefficient;
	public float sensorDecaySpeed;
	public float sensorSensibility;
	public boolean sensorUseMovingThreshold;
	public float sensorMovingThreshold;
	public boolean sensorReverseRollRotation;
	public boolean sensorReversePitchRotation;
	
	public float clockScale;
	public float dayLightIntensity;
	public float nightLightIntensity;
	
	public int lightModeChange;
	public int lightModeTouchChange;
	public float lightThreshold;
	public float lightSensibility;
	/**
	 * Read as plain ints from "time_day_start" and "time_day_end", unlike the light mode settings,
	 * which are parsed from strings.
	 */
	public int timeDayStart;
	public int timeDayEnd;
	
	// previous light state, reset by clear()
	public int pPreviousLightMode;
	public boolean pPreviousIsNight;
	
	public int clockTheme;
	/**
	 * Parsed from the "clock_night_mode" string, with DV_clockNightModeFluo as the fallback.
	 */
	public int clock_night_mode;
	public boolean clock_show_seconds;
		
	public int clock_hourminutes_day_color;
	public int clock_seconds_day_color;
	public int clockHourMinuteNightStandardColor;
	public int clockSecondsNightStandardColor;
	public int clockDigitNightFluoColor;
	public int clockHourMinutesNightFluoColor;
	public int clockSecondsNightFluoColor;
	
	public boolean clockEnableUserDayColor;
	public boolean clockEnableUserNightColor;
	
	/**
	 * The matrix type is parsed from a string, and has_texture goes through Boolean.parseBoolean,
	 * so any stored text other than "true" (in any case) yields false.
	 */
	public int clock_background_day_matrix_type;
	public boolean clock_background_day_has_texture;
	/**
	 * Taken from the fourth field of the day filter-properties string rather than from
	 * DV_clock_background_day_blendcolor.
	 */
	public int clock_background_day_blendcolor;
	/**
	 * Contrast, brightness and saturation also come from the filter string; init does not read
	 * their DV_ constants.
	 */
	public float clock_background_day_contrast;
	public float clock_background_day_brightness;
	public float clock_background_day_saturation;
	public int clock_background_user_day_color;
	
	public int clock_background_night_matrix_type;
	public boolean clock_background_night_has_texture;
	public int clock_background_night_blendcolor;
	public float clock_background_night_contrast;
	public float clock_background_night_brightness;
	public float clock_background_night_saturation;
	public int clock_background_user_night_color;
	
	/**
	 * Always set to DV_clock_background_texture_index; no key is read for it.
	 */
	public int clock_background_texture_index;
	
	public float globalAddOnWinterLightPower;
	public boolean show_lampadaire_gauche;
	public boolean show_lampadaire_gauche_glow;
	public boolean lampadaireGaucheLightActive;
	public float lightLampadaireGauchePowerMax;
	public float lightLampadaireGauchePowerMin;
	public float lightLampadaireGaucheLuminance;
	public float lightLampadaireGaucheAnimDuration;
	
	public boolean show_lampadaire_droite;
	public boolean show_lampadaire_droite_glow;
	public boolean lampadaireDroiteLightActive;
	public float lightLampadaireDroitePowerMax;
	public float lightLampadaireDroitePowerMin;
	public float lightLampadaireDroiteLuminance;
	public float lightLampadaireDroiteAnimDuration;

	public boolean show_snowflakes;
	public float snowflakes_Density;
	public float snowflakes_Duration;
	public float snowflakes_Transparency;
	/**
	 * Holds a drawable resource id already mapped from the stored index, not the index itself.
	 */
	public int snowflakes_TextureId;
	
	// default values
	public final float DV_fps							= 30.0f;
	public final boolean DV_useSensor 					= true;
	public final int DV_sensorMode						= 0;
	public final int DV_sensorRate						= 0;
	public final int DV_sensorFilterType				= 0;
	public final float DV_sensorFilterCoefficient		= 0.95f;
	public final float DV_sensorDecaySpeed				= 0.90f;
	public final float DV_sensorSensibility				= 1.00f;
	public final boolean DV_sensorUseMovingThreshold	= true;
	public final float DV_sensorMovingThreshold			= 5.00f;
	public final boolean DV_sensorReverseRollRotation	= false;
	public final boolean DV_sensorReversePitchRotation	= false;
	
	public final float DV_clockScale					= 1.0f;
	public final float DV_dayLightIntensity 			= 0.8f;
	public final float DV_nightLightIntensity			= 0.4f;
	public final int DV_lightModeChange					= 0;
	public final int DV_lightModeTouchChange			= 2;
	public final float DV_lightThreshold				= 10.0f;
	public final float DV_lightSensibility				= 0.5f;
	
	public final int DV_timeDayStart					= 1536;
	public final int DV_timeDayEnd						= 5632;
	
	public final int DV_clockTheme						= THEME_DEFAULT;
	public final int DV_clockNightModeFluo				= 1;
	public final boolean DV_clockShowSeconds 			= true;
	/**
	 * These instance helpers can run inside field initializers because they read no fields.
	 * Example: 0.9f * 255 = 229.5, truncated to 229, gives Color.rgb(229, 229, 229).
	 */
	public final int DV_clockHourminutesDayColor		= colorFloatToInt(0.9f, 0.9f, 0.9f);
	public final int DV_clockSecondsDayColor			= colorFloatToInt(1.0f, 0.0f, 0.0f);
	public final int DV_clockHourMinuteNightStandardColor = colorFloatToInt(1.0f, 1.0f, 1.0f);
	public final int DV_clockSecondsNightStandardColor   = colorFloatToInt(1.0f, 1.0f, 1.0f);
	public final int DV_clockDigitNightFluoColor        = colorFloatToInt(1.0f, 1.0f, 1.0f);
	public final int DV_clockHourminutesNightFluoColor  = colorFloatToInt(0.7f, 0.7f, 0.0f);
	public final int DV_clockSecondsNightFluoColor      = colorFloatToInt(0.7f, 0.7f, 0.0f);
	public final boolean DV_clockEnableUserDayColor		= false;
	public final boolean DV_clockEnableUserNightColor	= false;
	
	public final boolean DV_clockBackgroundDayHasTexture = true;
	public final int DV_clock_background_day_matrix_type = 3;
	/**
	 * Uses the first three entries of the cSepia2 array as 0..1 channels; init overwrites the
	 * field it feeds from the filter string anyway.
	 */
	public final int DV_clock_background_day_blendcolor  = colorFloatArrayToInt(MatrixColor5x5Factory.cSepia2);
	public final float DV_clock_background_day_contrast = 0.0f;
	public final float DV_clock_background_day_brightness = 0.0f;
	public final float DV_clock_background_day_saturation = 0.0f;
	public final int DV_clock_background_user_day_color		= colorFloatToInt(0.8f, 0.8f, 0.8f);
	
	public boolean DV_clock_background_night_has_texture = true;
	public final int DV_clock_background_night_matrix_type = 3;
	public final int DV_clock_background_night_blendcolor  = colorFloatArrayToInt(MatrixColor5x5Factory.cSepia2);
	public final float DV_clock_background_night_contrast = 0.0f;
	public final float DV_clock_background_night_brightness = -0.2f;
	public final float DV_clock_background_night_saturation = -0.65f;
	public final int DV_clock_background_user_night_color	= colorFloatToInt(0.8f, 0.8f, 0.8f);
	
	public final int DV_clock_background_texture_index	= 0;
	
	public final float DV_globalAddOnWinterLightPower	= 13.0f;
	
	public final boolean DV_show_lampadaire_gauche		= true;
	public final boolean DV_show_lampadaire_gauche_glow = true;
	public final boolean DV_lampadaireGaucheLightActive	= true;
	public final float DV_lightLampadaireGauchePowerMax	= 0.8f;
	public final float DV_lightLampadaireGauchePowerMin	= 0.3f;
	public final float DV_lightLampadaireGaucheLuminance= 10.0f;
	public final float DV_lightLampadaireGaucheAnimDuration 	= 4.5f;
	/**
	 * Lamp colors have no settings key; these constants only seed the matching non-final fields
	 * below.
	 */
	public final float DV_lightLampadaireGauche_RED 	= 1.0f;
	public final float DV_lightLampadaireGauche_GREEN 	= 0.7f;
	public final float DV_lightLampadaireGauche_BLUE 	= 0.0f;
	
	public final boolean DV_show_lampadaire_droite		= true;
	public final boolean DV_show_lampadaire_droite_glow = true;
	public final boolean DV_lampadaireDroiteLightActive	= true;
	public final float DV_lightLampadaireDroitePowerMax	= 0.9f;
	public final float DV_lightLampadaireDroitePowerMin	= 0.2f;
	public final float DV_lightLampadaireDroiteLuminance= 8.0f;
	public final float DV_lightLampadaireDroiteAnimDuration 	= 10.0f;
	public final float DV_lightLampadaireDroite_RED 	= 1.0f;
	public final float DV_lightLampadaireDroite_GREEN 	= 0.7f;
	public final float DV_lightLampadaireDroite_BLUE 	= 0.0f;
	
	public final boolean DV_show_snowflakes				= true;
	public final float DV_snowflakes_Density			= 1.0f;
	public final float DV_snowflakes_Duration			= 3.0f;
	public final float DV_snowflakes_Transparency		= 0.4f;
	public final int DV_snowflakes_TextureIndex			= 0;
	
	// tmp global values
	public float lightLampadaireGauche_RED 	= DV_lightLampadaireGauche_RED;
	/**
	 * Field initializers run before the constructor body, so these already hold the DV_ colors by
	 * the time init starts, and init leaves them unchanged.
	 */
	public float lightLampadaireGauche_GREEN 	= DV_lightLampadaireGauche_GREEN;
	public float lightLampadaireGauche_BLUE 	= DV_lightLampadaireGauche_BLUE;
	public float lightLampadaireDroite_RED 	= DV_lightLampadaireDroite_RED;
	public float lightLampadaireDroite_GREEN 	= DV_lightLampadaireDroite_GREEN;
	public float lightLampadaireDroite_BLUE 	= DV_lightLampadaireDroite_BLUE;
	
	/**
	 * Builds a new Vector3 on each call from the current RGB fields, so changing the returned
	 * vector does not change these fields.
	 */
	public Vector3 getlightLampadaireGaucheColor()
	{
		return new Vector3(lightLampadaireGauche_RED, lightLampadaireGauche_GREEN, lightLampadaireGauche_BLUE);
	}
	
	public Vector3 getlightLampadaireDroiteColor()
	{
		return new Vector3(lightLampadaireDroite_RED, lightLampadaireDroite_GREEN, lightLampadaireDroite_BLUE);
	}
	
	/**
	 * The first call reads the settings through GlobalApplicationData's application context, so
	 * that context must be set by then; if it is null, init throws NullPointerException.
	 */
	public static PreferenceManager getInstance() {
		if(instance == null)
		{
			instance = new PreferenceManager();
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to create an instance.
	 */
	private PreferenceManager()
	{
		init();
	}
	
	private void init()
	{
		// This is the same file name that ServiceLWP passes to setDefaultValues, so defaults
		// written there are visible here.
		SharedPreferences settings = GlobalApplicationData.getInstance().getApplicationContext().getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES",
                android.content.Context.MODE_PRIVATE);
		
		// Defaults go through String.valueOf so that the parse works the same way on both paths:
		// DV_fps becomes "30.0" and parses back to 30.0f.
		fps = Float.parseFloat(settings.getString("fps", String.valueOf(DV_fps)));
		
		useSensor = settings.getBoolean("use_acc_sensor", DV_useSensor);
		// The sensor settings are fixed here; changing them means editing the DV_ constants.
		sensorMode = DV_sensorMode;
		sensorRate = DV_sensorRate;
		sensorFilterType = DV_sensorFilterType;
		sensorFilterCoefficient = DV_sensorFilterCoefficient;
		sensorDecaySpeed = DV_sensorDecaySpeed;
		sensorSensibility = DV_sensorSensibility;
		sensorUseMovingThreshold = DV_sensorUseMovingThreshold;
		sensorMovingThreshold = DV_sensorMovingThreshold;
		sensorReverseRollRotation = DV_sensorReverseRollRotation;
		sensorReversePitchRotation = DV_sensorReversePitchRotation;
		
		clockScale = settings.getFloat("clock_scale", DV_clockScale);
		dayLightIntensity = settings.getFloat("day_light_intensity", DV_dayLightIntensity);
		nightLightIntensity = settings.getFloat("night_light_intensity", DV_nightLightIntensity);
		
		// A stored value that is not an integer string throws NumberFormatException and aborts
		// construction.
		lightModeChange = Integer.parseInt(settings.getString("light_mode_change", String.valueOf(DV_lightModeChange)));
		lightModeTouchChange = Integer.parseInt(settings.getString("light_mode_touch_change", String.valueOf(DV_lightModeTouchChange)));
		lightThreshold = settings.getFloat("light_sensor_threshold", DV_lightThreshold);
		lightSensibility = settings.getFloat("light_sensor_sensibility", DV_lightSensibility);
		timeDayStart 	 = settings.getInt("time_day_start", DV_timeDayStart);
		timeDayEnd 		 = settings.getInt("time_day_end", DV_timeDayEnd);
		
		// Seeds the previous light state exactly as clear() does, so a fresh instance and a
		// cleared one start alike.
		pPreviousLightMode = lightModeChange;
		pPreviousIsNight = false;
		
		clockTheme = Integer.parseInt(settings.getString("clock_theme", String.valueOf(DV_clockTheme)));
		clock_night_mode = Integer.parseInt(settings.getString("clock_night_mode", String.valueOf(DV_clockNightModeFluo)));
		
		clock_show_seconds = settings.getBoolean("clock_show_seconds", DV_clockShowSeconds);
		clock_hourminutes_day_color = settings.getInt("clock_user_hourminutes_day_color", DV_clockHourminutesDayColor);
		clock_seconds_day_color = settings.getInt("clock_user_seconds_day_color", DV_clockSecondsDayColor);
		clockDigitNightFluoColor = settings.getInt("clock_user_digit_night_color", DV_clockDigitNightFluoColor);
		clockHourMinutesNightFluoColor = settings.getInt("clock_user_hourminutes_night_color", DV_clockHourminutesNightFluoColor);
		clockSecondsNightFluoColor = settings.getInt("clock_user_seconds_night_color", DV_clockSecondsNightFluoColor);
		clockEnableUserDayColor = settings.getBoolean("clock_enable_user_color", DV_clockEnableUserDayColor);
		clockEnableUserNightColor = settings.getBoolean("clock_night_enable_user_color", DV_clockEnableUserNightColor);
		clockHourMinuteNightStandardColor = settings.getInt("clock_night_standard_hourminutes_color", DV_clockHourMinuteNightStandardColor);
		clockSecondsNightStandardColor = settings.getInt("clock_night_standard_seconds_color", DV_clockSecondsNightStandardColor);
		
		clock_background_day_matrix_type = Integer.parseInt(settings.getString("clock_day_background_matrix_type", String.valueOf(DV_clock_background_day_matrix_type)));
		// String.valueOf(true) gives "true", so the default path parses back to true.
		clock_background_day_has_texture = Boolean.parseBoolean(settings.getString("clock_day_background_type", String.valueOf(DV_clockBackgroundDayHasTexture)));
		clock_background_user_day_color = settings.getInt("clock_day_background_color", DV_clock_background_user_day_color);
		// The format is brightness;contrast;saturation;blendcolor, with the blend color as a
		// signed decimal int. Color.parseColor("#FF8C796D") is 0xFF8C796D, which prints as
		// -7571091, and Integer.parseInt accepts that minus sign. A string with fewer than four
		// fields throws ArrayIndexOutOfBoundsException below.
		String tmp_filter_properties = settings.getString("clock_day_background_filter_properties", "0;0;0;" + Color.parseColor("#FF8C796D"));
		String[] split_filter_properties = tmp_filter_properties.split(";");
		// Brightness comes first in the string even though contrast is declared first; keep this
		// order in step with whatever writes the key.
		clock_background_day_brightness = Float.parseFloat(split_filter_properties[0]);
		clock_background_day_contrast = Float.parseFloat(split_filter_properties[1]);
		clock_background_day_saturation = Float.parseFloat(split_filter_properties[2]);
		clock_background_day_blendcolor = Integer.parseInt(split_filter_properties[3]);
		
		clock_background_night_matrix_type = Integer.parseInt(settings.getString("clock_night_background_matrix_type", String.valueOf(DV_clock_background_night_matrix_type)));
		clock_background_night_has_texture = Boolean.parseBoolean(settings.getString("clock_night_background_type", String.valueOf(DV_clock_background_night_has_texture)));
		clock_background_user_night_color = settings.getInt("clock_night_background_color", DV_clock_background_user_night_color);
		// The night default string carries the same brightness (-0.2), contrast (0) and saturation
		// (-0.65) as the night DV_ constants.
		tmp_filter_properties = settings.getString("clock_night_background_filter_properties", "-0.2;0;-0.65;" + Color.parseColor("#FF8C796D"));
		split_filter_properties = tmp_filter_properties.split(";");
		clock_background_night_brightness = Float.parseFloat(split_filter_properties[0]);
		clock_background_night_contrast = Float.parseFloat(split_filter_properties[1]);
		clock_background_night_saturation = Float.parseFloat(split_filter_properties[2]);
		clock_background_night_blendcolor = Integer.parseInt(split_filter_properties[3]);
		
		// Always the DV_ value; no key is read for the texture index.
		clock_background_texture_index = DV_clock_background_texture_index;
		
		globalAddOnWinterLightPower   = settings.getFloat("wp_global_light_power", DV_globalAddOnWinterLightPower);
		show_snowflakes				  = settings.getBoolean("wp_snowflakes_visibility", DV_show_snowflakes);
		// snowflakes_Duration is read from the "wp_snowflakes_speed" key.
		snowflakes_Duration 		  = settings.getFloat("wp_snowflakes_speed", DV_snowflakes_Duration);
		snowflakes_Density 		  	  = settings.getFloat("wp_snowflakes_density", DV_snowflakes_Density);
		snowflakes_Transparency 	  = settings.getFloat("wp_snowflakes_transparency", DV_snowflakes_Transparency);
		// Parses the stored index and maps it to a drawable id; an out-of-range index falls back
		// to the first texture.
		snowflakes_TextureId 		  = getSnowflakesTextureFromIndex(Integer.parseInt(settings.getString("wp_snowflakes_texture", String.valueOf(DV_snowflakes_TextureIndex))));
		
		show_lampadaire_gauche		  = settings.getBoolean("wp_show_left_streetlamp", DV_show_lampadaire_gauche);
		lampadaireGaucheLightActive   = settings.getBoolean("wp_left_streetlamp_enable", DV_lampadaireGaucheLightActive);
		show_lampadaire_gauche_glow   = settings.getBoolean("wp_show_left_streetlamp_glow", DV_show_lampadaire_gauche_glow);
		lightLampadaireGauchePowerMax = settings.getFloat("wp_left_streetlamp_max_power", DV_lightLampadaireGauchePowerMax);
		lightLampadaireGauchePowerMin = settings.getFloat("wp_left_streetlamp_min_power", DV_lightLampadaireGauchePowerMin);
		lightLampadaireGaucheAnimDuration = settings.getFloat("wp_left_streetlamp_duration", DV_lightLampadaireGaucheAnimDuration);
		lightLampadaireGaucheLuminance 	  = settings.getFloat("wp_left_streetlamp_luminance", DV_lightLampadaireGaucheLuminance);
		
		show_lampadaire_droite		  = settings.getBoolean("wp_show_right_streetlamp", DV_show_lampadaire_droite);
		lampadaireDroiteLightActive   = settings.getBoolean("wp_right_streetlamp_enable", DV_lampadaireDroiteLightActive);
		show_lampadaire_droite_glow   = settings.getBoolean("wp_show_right_streetlamp_glow", DV_show_lampadaire_droite_glow);
		lightLampadaireDroitePowerMax = settings.getFloat("wp_right_streetlamp_max_power", DV_lightLampadaireDroitePowerMax);
		lightLampadaireDroitePowerMin = settings.getFloat("wp_right_streetlamp_min_power", DV_lightLampadaireDroitePowerMin);
		lightLampadaireDroiteAnimDuration = settings.getFloat("wp_right_streetlamp_duration", DV_lightLampadaireDroiteAnimDuration);
		lightLampadaireDroiteLuminance 	  = settings.getFloat("wp_right_streetlamp_luminance", DV_lightLampadaireDroiteLuminance);
	}
	
	/**
	 * Restores only the previous light state to the values init gave it; it does not reread the
	 * file.
	 */
	public void clear()
	{
		pPreviousLightMode = lightModeChange;
		pPreviousIsNight = false;
	}
	
	/**
	 * Any index outside 0..4 maps to position 0. For example, 7 gives flocons_v0, while 3 gives
	 * flocons_v3; negative values also give flocons_v0.
	 */
	public int getSnowflakesTextureFromIndex(int pIndex)
	{
		int tmp_Result = pIndex;
				
		if(pIndex < 0 || pIndex >= SNOWFLAKES_TEXTURES.length) tmp_Result = 0;
		
		return SNOWFLAKES_TEXTURES[tmp_Result];
	}
	
	/**
	 * Channels are truncated, not rounded, and alpha is always 255. For example, 0.7f * 255 is
	 * just under 178.5, which becomes 178.
	 */
	public int colorFloatToInt(float r, float g, float b)
	{
		return Color.rgb((int)(r*255), (int)(g*255), (int)(b*255));
	}
	
	/**
	 * Reads only color[0..2], so the array needs at least three entries; any fourth entry is
	 * ignored.
	 */
	public int colorFloatArrayToInt(float[] color)
	{
		return Color.rgb((int)(color[0]*255), (int)(color[1]*255), (int)(color[2]*255));
	}
	
	public int colorIntToInt(int r, int g, int b)
	{
		return Color.rgb(r, g, b);
	}
	
	/**
	 * Treats x, y, z as red, green, blue in 0..1, with the same truncation as colorFloatToInt.
	 */
	public int colorVectorToInt(Vector3 color)
	{
		return Color.rgb((int)(color.x*255), (int)(color.y*255), (int)(color.z*255));
	}
	
	/**
	 * Drops alpha and divides each channel by 255. A round trip is not exact: 0.7f becomes 178,
	 * which comes back as about 0.698.
	 */
	public Vector3 ColorIntToVector3(int color)
	{
		return new Vector3(Color.red(color)/255.0f, Color.green(color)/255.0f, Color.blue(color)/255.0f);
	}
}
