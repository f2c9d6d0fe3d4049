/*
 * Clock model made of handle objects and an outer body, each added as a child and lit by one of
 * two point lights. init must create the lights before the set* attach methods run, otherwise the
 * light is skipped and an error is logged. animate turns each present handle about Z using angles
 * kept by the base class. setLightMode reconfigures light power, position and colour, handle
 * materials, the body's digit colour and the background filter from the preferences. The day
 * branch and the standard or fluorescent night branches each use their own values.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import android.util.Log;

import com.zalravia.livewallpaper.retrolondonclock.PreferenceManager;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.lights.ALight;
import com.zalravia.papaya3D.lights.PointLight;
import com.zalravia.papaya3D.materials.PhongMaterial;
import com.zalravia.papaya3D.math.Vector3;

public class ClockRetroLondon01 extends BaseClock3D {
	
	/**
	 * Handles may be null; animate and setLightMode skip any that are missing.
	 */
	private BaseObject3D handleHours, handleMinutes, handleSeconds, handlePivot;
	private BaseObject3D outerBody;

	/**
	 * Selectors for addChildAndLight; any other value adds the child with no light.
	 */
	public static final int OUTER_LIGHT		= 0;
	public static final int INNER_LIGHT		= 1;
	private ALight outerLight = null, innerLight = null;

	public static final int NIGHT_MODE_STANDARD	= 0;
	public static final int NIGHT_MODE_FLUO		= 1;

	/**
	 * Base light powers scaled by the user intensity. At intensity 1 day gives 20.5 for both
	 * lights. Standard night gives 30.75 outer and 61.5 inner. Fluorescent night gives 12.3 outer
	 * and 18.45 inner.
	 */
	private final float mRefDayLightValue	= 20.5f;
	private final float mRefNightLightValue	= 12.3f;
	
	/**
	 * Starts in day mode with night mode available and no ringing.
	 */
	public ClockRetroLondon01(String name, boolean hasHandles) {
		super(name, hasHandles);
		mIsDayMode = true;
		mHasNightMode = true;
		mHasRinging = false;
	}
	
	public ClockRetroLondon01(boolean hasHandles) {
		super(hasHandles);
		mIsDayMode = true;
		mHasNightMode = true;
		mHasRinging = false;
	}
	
	@Override
	public void animate() {
		// Handles without an object are skipped, so a clock with fewer handles still animates.
		if (handleSeconds != null) handleSeconds.setRotZ(mAngleHandleSecond);
		if (handleMinutes != null) handleMinutes.setRotZ(mAngleHandleMinutes);
		if (handleHours   != null) handleHours.setRotZ(mAngleHandleHours);
	}

	@Override
	public void setLightMode(boolean dayLight, boolean forceMode) {
	    // Nothing is done when the mode is already active, unless forced; forcing re-applies
	    // changed preferences in the current mode.
	    if (!forceMode && dayLight == mIsDayMode) return;
	    
        // A clock without night mode refuses night and keeps its current mode.
        if (!mHasNightMode && !dayLight) return;
	    
		mIsDayMode = dayLight;
		
		if (mIsDayMode == true) {
			
			// Preconditions: init has created both lights, outerBody is set, and its material is a
			// ClockFluorescentNormalMapMaterial. Otherwise the calls below fail.
			outerLight.setPower(mRefDayLightValue * prefs.dayLightIntensity);
			innerLight.setPower(mRefDayLightValue * prefs.dayLightIntensity);
			
			// light stuff
			outerLight.setPosition(-4f, 2.f, 20.f);
			innerLight.setPosition( 0f, 0.f, 20.f);

			outerLight.setColor(new Vector3(1f, 1f, 1f));

			Vector3 colorHandleHourMinutes;
			Vector3 colorHandleSeconds; 
			if (prefs.clockEnableUserDayColor) {
				colorHandleHourMinutes = prefs.ColorIntToVector3(prefs.clock_hourminutes_day_color);
				colorHandleSeconds = prefs.ColorIntToVector3(prefs.clock_seconds_day_color);
			}
			else {
				colorHandleHourMinutes = new Vector3(1f, 1f, 1f);
				// Without user colours, both handle colour variables refer to the same white
				// Vector3 instance.
				colorHandleSeconds = colorHandleHourMinutes;
			}
			
			((ClockFluorescentNormalMapMaterial) outerBody.getMaterial()).setUseDigitColor(false);			
			// Each present handle's material must be a PhongMaterial, or the cast throws.
			if (handleSeconds != null) {
				PhongMaterial matHandles = (PhongMaterial) handleSeconds.getMaterial();
				matHandles.setShininess(96);
				matHandles.setSpecularColor(colorHandleSeconds);
				handleSeconds.setColor(colorHandleSeconds);
			}
			if (handleMinutes != null) {
				PhongMaterial matHandles = (PhongMaterial) handleMinutes.getMaterial();
				matHandles.setShininess(96);
				matHandles.setSpecularColor(colorHandleHourMinutes);
				handleMinutes.setColor(colorHandleHourMinutes);
			}
			if (handleHours != null) {
				PhongMaterial matHandles = (PhongMaterial) handleHours.getMaterial();
				matHandles.setShininess(96);
				matHandles.setSpecularColor(colorHandleHourMinutes);
				handleHours.setColor(colorHandleHourMinutes);
			}
			
			// Each background setter does nothing unless the background's material is the filter
			// material. Saturation and blend colour only reach the matrix kinds that
			// ClockBackground3D lists for them.
			if (background != null) {
				background.setMutableMatrixType(prefs.clock_background_day_matrix_type);
				background.setUseTexture(prefs.clock_background_day_has_texture);
				background.setColorBlending(prefs.clock_background_day_blendcolor);
				background.setContrast(prefs.clock_background_day_contrast);
				background.setBrightness(prefs.clock_background_day_brightness);
				background.setSaturation(prefs.clock_background_day_saturation);
				background.setFillColor(prefs.clock_background_user_day_color);
			}

		} else {
			Vector3 colorHandleHourMinutes;
			Vector3 colorHandleSeconds;			
			
			Vector3 colorDigits;
			
			// A clock_night_mode other than 0 or 1 leaves lights, handles and digits unchanged.
			// The night background settings below still apply and mIsDayMode is already false.
			switch (prefs.clock_night_mode) {
			case NIGHT_MODE_STANDARD: {
				// Standard night scales the day base: outer 1.5x, inner 3x the night intensity.
				outerLight.setPower(mRefDayLightValue * 1.5f * prefs.nightLightIntensity );
				innerLight.setPower(mRefDayLightValue * 3.0f * prefs.nightLightIntensity );
			
				// light stuff
				outerLight.setPosition(0f, 2.f, 20.f);
				innerLight.setPosition(0f, 0.f, 20.f);
				// Slightly reduced blue gives a warm tint, e.g. (1, 1, 0.85).
				outerLight.setColor(new Vector3(1f, 1f, 0.85f));
			
				if (prefs.clockEnableUserNightColor) {
					colorHandleHourMinutes = prefs.ColorIntToVector3(prefs.clockHourMinuteNightStandardColor);
					colorHandleSeconds = prefs.ColorIntToVector3(prefs.clockSecondsNightStandardColor);
				}
				else {
					// The default night colour is a dim grey, shared by all handles.
					colorHandleHourMinutes = new Vector3(0.3f, 0.3f, 0.3f);
					colorHandleSeconds = colorHandleHourMinutes;
				}

				((ClockFluorescentNormalMapMaterial) outerBody.getMaterial()).setUseDigitColor(false);
				if (handleSeconds != null) {
					PhongMaterial matHandles = (PhongMaterial) handleSeconds.getMaterial();
					// Shininess 1000 gives a much tighter highlight than the 96 used in day and
					// fluorescent modes.
					matHandles.setShininess(1000);
					matHandles.setSpecularColor(colorHandleSeconds);
					handleSeconds.setColor(colorHandleSeconds);
				}
				if (handleMinutes != null) {
					PhongMaterial matHandles = (PhongMaterial) handleMinutes.getMaterial();
					matHandles.setShininess(1000);
					matHandles.setSpecularColor(colorHandleHourMinutes);
					handleMinutes.setColor(colorHandleHourMinutes);
				}
				if (handleHours != null) {
					PhongMaterial matHandles = (PhongMaterial) handleHours.getMaterial();
					matHandles.setShininess(1000);
					matHandles.setSpecularColor(colorHandleHourMinutes);
					handleHours.setColor(colorHandleHourMinutes);
				}
				}
				break;
			case NIGHT_MODE_FLUO: {
				// Fluorescent night uses the lower night base value rather than the day one.
				outerLight.setPower(mRefNightLightValue * prefs.nightLightIntensity );
				innerLight.setPower(mRefNightLightValue * 1.5f * prefs.nightLightIntensity );
			
				// light stuff
				outerLight.setPosition(-4f, 2.f, 20.f);
				// The outer light colour is not set in this branch, so it keeps the last colour
				// set: white after day, (1, 1, 0.85) after standard night.
				innerLight.setPosition( 0f, 0.f, 20.f);

				if (prefs.clockEnableUserNightColor) {
					colorDigits = prefs.ColorIntToVector3(prefs.clockDigitNightFluoColor);
					colorHandleHourMinutes = prefs.ColorIntToVector3(prefs.clockHourMinutesNightFluoColor);
					colorHandleSeconds = prefs.ColorIntToVector3(prefs.clockSecondsNightFluoColor);
				}
				else {
					colorDigits = new Vector3(0.845f, 0.96f, 0.555f);
					colorDigits.multiply(0.7f);
					colorHandleHourMinutes = new Vector3(0.f, 1.f, 0.f);
					colorHandleSeconds = new Vector3(1.f, 0.8f, 0.5f);
				}

				// Digit colouring is switched on only in fluorescent mode; day and standard night
				// turn it off.
				ClockFluorescentNormalMapMaterial	mat = (ClockFluorescentNormalMapMaterial) outerBody.getMaterial();
				mat.setDigitColor(colorDigits);
				mat.setUseDigitColor(true);
				if (handleSeconds != null) {
					PhongMaterial matHandles = (PhongMaterial) handleSeconds.getMaterial();
					matHandles.setShininess(96);
					// The specular colour is white here regardless of the handle colours chosen
					// above.
					matHandles.setSpecularColor(1.0f, 1.0f, 1.0f, 1.f);
					handleSeconds.setColor(colorHandleSeconds);
				}
				if (handleMinutes != null) {
					PhongMaterial matHandles = (PhongMaterial) handleMinutes.getMaterial();
					matHandles.setShininess(96);
					matHandles.setSpecularColor(1f, 1f, 1f, 1.f);
					handleMinutes.setColor(colorHandleHourMinutes);
				}
				if (handleHours != null) {
					PhongMaterial matHandles = (PhongMaterial) handleHours.getMaterial();
					matHandles.setShininess(96);
					matHandles.setSpecularColor(1f, 1f, 1f, 1.f);
					handleHours.setColor(colorHandleHourMinutes);
				}
				}
				break;
			}
			
			// The night background settings apply to both night modes.
			if (background != null) {
				background.setMutableMatrixType(prefs.clock_background_night_matrix_type);
				background.setUseTexture(prefs.clock_background_night_has_texture);
				background.setColorBlending(prefs.clock_background_night_blendcolor);
				background.setContrast(prefs.clock_background_night_contrast);
				background.setBrightness(prefs.clock_background_night_brightness);
				background.setSaturation(prefs.clock_background_night_saturation);
				background.setFillColor(prefs.clock_background_user_night_color);
			}
			
		}
	}

	@Override
	public void toggleLightMode() {
		// The call is forced so settings are always re-applied, then the resulting night state is
		// stored in the PreferenceManager instance.
		setLightMode(!mIsDayMode, true);
		PreferenceManager.getInstance().pPreviousIsNight = getIsNightModeActive();
	}
		
	@Override
	public void init() {
		// Calling init again creates new lights that children already attached do not receive.
		outerLight = new PointLight();
		innerLight = new PointLight();				
	}	
	
	@Override
	public void addChildAndLight(BaseObject3D object, int lightType) {
		// The child is added even when its light is missing; only the light attachment is skipped,
		// with an error logged.
		addChild(object);
		switch (lightType) {
		case OUTER_LIGHT: {
			if (outerLight != null) object.addLightParentOnly(outerLight);
			else Log.e("addChildAndLight", "For object \"" + object.getName() + "\" : outerLight is null Pointer.");
			}
			break;
		case INNER_LIGHT: {
			if (innerLight != null) object.addLightParentOnly(innerLight);
			else Log.e("addChildAndLight", "For object \"" + object.getName() + "\" : innerLight is null Pointer.");
			}
			break;
		}
	}
	
	@Override
	public void setFPS(float framerate) {
		super.setFPS(framerate);
	}
	
	/**
	 * Intentionally empty: the constructors set mHasRinging to false.
	 */
	@Override
	public void setRinging() {
	}

	/**
	 * The seconds, minutes, hours and pivot objects all use the inner light; only the outer body
	 * uses the outer light.
	 */
	public void setHandleSeconds(BaseObject3D object) {
		handleSeconds = object;
		addChildAndLight(object, INNER_LIGHT);
	}
	public void setHandleMinutes(BaseObject3D object) {
		handleMinutes = object;
		addChildAndLight(object, INNER_LIGHT);
	}
	public void setHandleHours(BaseObject3D object) {
		handleHours = object;
		addChildAndLight(object, INNER_LIGHT);
	}
	/**
	 * The body's material must be a ClockFluorescentNormalMapMaterial, because setLightMode casts
	 * it to that type.
	 */
	public void setOuterBody(BaseObject3D object) {
		outerBody = object;
		addChildAndLight(object, OUTER_LIGHT);
	}
	public void setHandlePivot(BaseObject3D object) {
		handlePivot = object;
		addChildAndLight(object, INNER_LIGHT);
	}	
}
