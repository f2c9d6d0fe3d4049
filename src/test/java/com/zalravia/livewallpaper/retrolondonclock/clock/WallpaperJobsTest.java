package com.zalravia.livewallpaper.retrolondonclock.clock;

import static com.zalravia.livewallpaper.retrolondonclock.Host.angle;
import static com.zalravia.livewallpaper.retrolondonclock.Host.listening;
import static com.zalravia.livewallpaper.retrolondonclock.Host.localTime;
import static com.zalravia.livewallpaper.retrolondonclock.Host.matrix;
import static com.zalravia.livewallpaper.retrolondonclock.Host.prefs;
import static com.zalravia.papaya3D.sensors.GravityParallaxTest.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.zalravia.livewallpaper.retrolondonclock.Host;
import com.zalravia.livewallpaper.retrolondonclock.PreferenceManager;
import com.zalravia.livewallpaper.retrolondonclock.addons.AddonsHelper;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.graphics.MatrixColorMutable;
import com.zalravia.papaya3D.materials.textures.Texture;
import com.zalravia.papaya3D.sensors.GravityParallaxTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** One test per job of the wallpaper, each through ServiceLWP and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

	static final String HOURS = "clock_retrolondon_01_hours", SECONDS = "clock_retrolondon_01_seconds";
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	static void assertHands(Host h, float hours, float minutes, float seconds) {
		assertEquals(hours, angle(h.part(HOURS)), 1e-3f);
		assertEquals(minutes, angle(h.part("clock_retrolondon_01_minutes")), 1e-3f);
		assertEquals(seconds, angle(h.part(SECONDS)), 1e-3f);
	}

	static float scale(BaseObject3D o) {
		float[] m = matrix(o);
		return (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
	}

	// The hands show the time read every mLoopTimeRequest (3 at 30 fps) frames; the second
	// hand goes when clock_show_seconds is off.
	@Test
	public void handsShowTheTimeReadEveryThirdFrame() {
		Calendar c = Calendar.getInstance();
		c.set(2024, 0, 15, 22, 8, 30);
		c.set(Calendar.MILLISECOND, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
		Host h = new Host();
		assertHands(h, 304.25f, 51f, 180f);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis() + 6000);
		h.frames(2);
		assertHands(h, 304.25f, 51f, 180f);
		h.frames(1);
		assertHands(h, 304.3f, 51.6f, 216f);

		PreferenceManager.getInstance().clock_show_seconds = false;
		h.settingsChanged();
		assertNull(h.part(SECONDS));
	}

	// In manual mode the chosen gesture (swipe up by default) toggles day and night once the
	// night or the all-in-one pack is owned; other gestures do nothing.
	@Test
	public void chosenGestureTogglesNightWithTheNightOrAllInOnePack() {
		Host h = new Host();
		h.swipe(true);
		h.frames(1);
		assertTrue(h.clock().getIsDayModeActive());
		AddonsHelper.writeAddonNightOwnedValue(prefs(), true);
		h.swipe(true);
		h.frames(1);
		assertFalse(h.clock().getIsDayModeActive());
		h.doubleTap();
		h.swipe(false);
		h.frames(1);
		assertFalse(h.clock().getIsDayModeActive());
		AddonsHelper.writeAddonNightOwnedValue(prefs(), false);
		AddonsHelper.writeAddonAllInOneOwnedValue(prefs(), true);
		h.swipe(true);
		h.frames(1);
		assertTrue(h.clock().getIsDayModeActive());
	}

	// In time mode it is day from time_day_start to time_day_end, at build and when the time
	// crosses a bound.
	@Test
	public void timeModeIsDayBetweenTheBounds() {
		prefs().edit().putString("light_mode_change", "1").putInt("time_day_start", 7 << 8).putInt("time_day_end", 19 << 8 | 30).commit();
		localTime(19, 0);
		Host h = new Host();
		assertTrue(h.clock().getIsDayModeActive());
		localTime(20, 0);
		h.frames(1);
		assertFalse(h.clock().getIsDayModeActive());
		localTime(6, 0);
		h.settingsChanged();
		assertFalse(h.clock().getIsDayModeActive());
		localTime(8, 0);
		h.frames(1);
		assertTrue(h.clock().getIsDayModeActive());
	}

	// In light sensor mode it is night below the threshold; no reading is no night; the
	// light listener goes with the wallpaper hidden.
	@Test
	public void lightModeIsNightBelowTheThreshold() {
		SensorManager sm = GravityParallaxTest.addSensors(Sensor.TYPE_LIGHT);
		prefs().edit().putString("light_mode_change", "2").putFloat("light_sensor_threshold", 10f).commit();
		Host h = new Host();
		assertTrue(h.clock().getIsDayModeActive());
		send(sm, Sensor.TYPE_LIGHT, 4f);
		h.frames(1);
		assertFalse(h.clock().getIsDayModeActive());
		send(sm, Sensor.TYPE_LIGHT, 40f); // smoothed with sensibility 0.5: 22 lux
		h.frames(1);
		assertTrue(h.clock().getIsDayModeActive());
		h.engine.onVisibilityChanged(false);
		assertFalse(listening(sm, Sensor.TYPE_LIGHT));
	}

	// Day and night looks: light powers, hand colours (user ones when enabled), fluorescent
	// digits, the background's texture or colour and its filter.
	@Test
	public void dayAndNightLooks() {
		prefs().edit().putBoolean("clock_enable_user_color", true).putInt("clock_user_hourminutes_day_color", 0xFF00FF00)
				.putInt("clock_user_seconds_day_color", 0xFFFF0000).putFloat("day_light_intensity", 0.5f)
				.putString("clock_day_background_filter_properties", "0.25;-0.5;0;" + 0xFF336699)
				.putString("clock_night_background_type", "false").putInt("clock_night_background_color", 0xFF336699)
				.putString("clock_night_background_matrix_type", "2").commit();
		Host h = new Host();
		BaseObject3D outer = h.part("clock_retrolondon_01_outer");
		ClockFluorescentNormalMapMaterial body = (ClockFluorescentNormalMapMaterial) outer.getMaterial();
		ClockBackgroundFilterSimpleMaterial bg = (ClockBackgroundFilterSimpleMaterial) h.part("clock_retrolondon_01_background").getMaterial();
		assertEquals(10.25f, outer.getLights().get(0).getPower(), 1e-4f);
		assertEquals(10.25f, h.part(HOURS).getLights().get(0).getPower(), 1e-4f);
		assertArrayEquals(new float[] { 0, 1, 0, 1 }, h.part(HOURS).getColor(), 0f);
		assertArrayEquals(new float[] { 1, 0, 0, 1 }, h.part(SECONDS).getColor(), 0f);
		assertEquals(0, body.mUseDigitColor);
		MatrixColorMutable filter = (MatrixColorMutable) bg.getColorMatrixModifier();
		assertEquals(1, bg.mUseTexture);
		assertEquals(MatrixColorMutable.MATRIX_MUTABLE_COLORSCALE, filter.getMatrixMutableSubType());
		// colour scale: red from the grey (luma 0.299), times contrast 1 - 0.5, times blend red 0x33;
		// offset -contrast / 2 + brightness
		assertEquals(0.299f * 0.5f * 0.2f, bg.mMatrixColor[0], 1e-6f);
		assertEquals(0.25f + 0.25f, bg.mVectorColor[0], 1e-6f);

		// night by time with a day that never starts; the default night mode is fluorescent
		PreferenceManager p = PreferenceManager.getInstance();
		p.lightModeChange = 1;
		p.timeDayEnd = p.timeDayStart;
		h.settingsChanged();
		assertFalse(h.clock().getIsDayModeActive());
		assertEquals(12.3f * 0.4f, outer.getLights().get(0).getPower(), 1e-4f);
		assertEquals(12.3f * 1.5f * 0.4f, h.part(HOURS).getLights().get(0).getPower(), 1e-4f);
		assertArrayEquals(new float[] { 0, 1, 0, 1 }, h.part(HOURS).getColor(), 0f);
		assertArrayEquals(new float[] { 1, 0.8f, 0.5f, 1 }, h.part(SECONDS).getColor(), 0f);
		assertEquals(1, body.mUseDigitColor);
		assertArrayEquals(new float[] { 0.845f * 0.7f, 0.96f * 0.7f, 0.555f * 0.7f, 1 }, body.mDigitColor, 1e-6f);
		assertEquals(0, bg.mUseTexture);
		assertArrayEquals(new float[] { 0.2f, 0.4f, 0.6f, 1 }, bg.mFillColor, 1e-6f);
		assertEquals(MatrixColorMutable.MATRIX_MUTABLE_GRAYSCALE, ((MatrixColorMutable) bg.getColorMatrixModifier()).getMatrixMutableSubType());
	}

	// The tilt sensor turns the clock and the winter decor by roll and pitch; the reverse
	// flags turn them the other way.
	@Test
	public void tiltTurnsClockAndDecor() {
		SensorManager sm = GravityParallaxTest.addSensors(Sensor.TYPE_GRAVITY);
		prefs().edit().putString("clock_theme", "1").commit();
		Host h = new Host();
		send(sm, Sensor.TYPE_GRAVITY, 0, 0, 9.81f);
		for (int i = 0; i < 30; i++)
			send(sm, Sensor.TYPE_GRAVITY, 6.94f, 2f, 6.94f);
		h.frames(1);
		float[] m = matrix(h.clock());
		assertArrayEquals(m, matrix(h.winter().clockContainer), 1e-6f);
		// the clock face (its z axis) turns sideways by the roll and up or down by the pitch
		assertTrue(Math.abs(m[8]) > 0.5f && Math.abs(m[9]) > 0.1f);
		PreferenceManager.getInstance().sensorReverseRollRotation = true;
		PreferenceManager.getInstance().sensorReversePitchRotation = true;
		h.frames(1);
		float[] reversed = matrix(h.clock());
		assertTrue(reversed[8] * m[8] < 0 && reversed[9] * m[9] < 0);
	}

	// The clock_scale setting scales the clock and its snow decor, at build and on a settings change.
	@Test
	public void clockScaleScalesClockAndDecor() {
		prefs().edit().putString("clock_theme", "1").putFloat("clock_scale", 1.4f).commit();
		Host h = new Host();
		assertEquals(1.4f, scale(h.clock()), 1e-5f);
		assertEquals(1.4f, scale(h.winter().clockContainer), 1e-5f);
		PreferenceManager.getInstance().clockScale = 0.6f;
		h.settingsChanged();
		assertEquals(0.6f, scale(h.clock()), 1e-5f);
		assertEquals(0.6f, scale(h.winter().clockContainer), 1e-5f);
	}

	// The winter theme: snow and icicles on the clock, two street lamps (light off or
	// flickering in range, stepping flames, glows after their light), two snow layers as chosen, lamps
	// placed from the surface and facing the camera.
	@Test
	public void winterTheme() {
		prefs().edit().putString("clock_theme", "1").putBoolean("wp_left_streetlamp_enable", false).putFloat("wp_snowflakes_density", 2f)
				.putFloat("wp_snowflakes_transparency", 0.6f).putFloat("wp_snowflakes_speed", 4f).putString("wp_snowflakes_texture", "3").commit();
		Host h = new Host();
		AddOnWinter w = h.winter();
		for (String part : new String[] { "contour_neige_1", "contour_neige_2", "stalactites_1" })
			assertSame(w.clockContainer, h.part(part).getParent());
		for (String part : new String[] { "corps", "neige", "stalactite", "flamme", "glow" }) {
			assertSame(w.lanterne_gauche_container, h.part("lampadaire_gauche_" + part).getParent());
			assertSame(w.lanterne_droite_container, h.part("lampadaire_droite_" + part).getParent());
			assertNotNull(h.part("lampadaire_droite_" + part).getVertices());
		}
		assertTrue(h.part("contour_neige_1").getLights().contains(w.lightLampadaireDroite));

		float min = 100, max = 0;
		Set<Float> flames = new HashSet<Float>();
		for (int i = 0; i < 300; i++) { // the right lamp's flicker lasts 10 s
			h.frames(1);
			assertEquals(0f, w.lightLampadaireGauche.getPower(), 0f);
			float power = w.lightLampadaireDroite.getPower();
			min = Math.min(min, power);
			max = Math.max(max, power);
			flames.add(((SimpleFlameTextureMaterial) w.lampadaire_droite_flamme.getMaterial()).mFrameFire);
			float glow = Math.min(1f, w.lightLampadaireDroite.getUniformePower() * 1.5f);
			assertEquals(glow, ((SimpleGlowStarMaterial) w.lampadaire_droite_glow.getMaterial()).mGlowIntensity, 0f);
		}
		assertTrue(min >= 0.2f * 8 && min < 1.7f && max > 7.1f && max <= 0.9f * 8 + 1e-4f);
		assertEquals(8, flames.size());

		SimpleFloconsMaterial front = (SimpleFloconsMaterial) w.flocons1.getMaterial(), back = (SimpleFloconsMaterial) w.flocons2.getMaterial();
		assertEquals(2f, front.mScalePattern, 0f);
		assertEquals(4f, back.mScalePattern, 0f);
		assertEquals(0.6f, back.mOpacity, 0f);
		assertEquals("flocons_v3", ReflectionHelpers.<Texture[]>getField(back, "mTextures")[0].getTextureName());
		float t1 = front.mDecalT, t2 = back.mDecalT;
		h.frames(1);
		assertEquals(1f / (30 * 4), (t1 - front.mDecalT + 1) % 1, 1e-5f);
		assertEquals(1f / (30 * 4.8f), (t2 - back.mDecalT + 1) % 1, 1e-5f);

		float half = 30 * (float) Math.tan(Math.toRadians(22.5)); // at z -15, 30 from the camera
		assertLamp(w.lanterne_gauche_container, -half * 1080 / 1920 + 2.34f, half - 4.8f);
		assertLamp(w.lanterne_droite_container, half * 1080 / 1920 - 2.34f, half - 4.8f);
		h.renderer.onSurfaceChanged(null, 1920, 1080);
		assertLamp(w.lanterne_gauche_container, -half + 2.34f, half * 1080 / 1920 - 4.8f);
	}

	static void assertLamp(BaseObject3D lamp, float x, float y) {
		assertEquals(x, lamp.getX(), 1e-4f);
		assertEquals(y, lamp.getY(), 1e-4f);
		assertEquals(-15f, lamp.getZ(), 0f);
		float[] m = matrix(lamp);
		assertEquals(-x / 30, m[8] / m[10], 1e-5f); // its z axis points to the camera at (0, 0, 15)
	}

	// A settings change rebuilds one clock from the preferences, reusing the cached models and
	// dropping unused ones; a manual night stays night.
	@Test
	public void settingsChangeRebuildsOneClockReusingModels() {
		Host h = new Host();
		AddonsHelper.writeAddonNightOwnedValue(prefs(), true);
		h.swipe(true);
		h.frames(1);
		BaseObject3D clock = h.clock(), hours = h.part(HOURS);
		PreferenceManager.getInstance().clockTheme = PreferenceManager.THEME_WINTER;
		h.settingsChanged();
		assertEquals(1, h.renderer.getCurrentScene().getRoot().getNumChildren());
		assertNotSame(clock, h.clock());
		assertSame(hours, h.part(HOURS));
		assertFalse(h.clock().getIsDayModeActive());
		BaseObject3D rim = h.part("contour_neige_1");
		assertNotNull(rim.getVertices());
		PreferenceManager.getInstance().clockTheme = PreferenceManager.THEME_DEFAULT;
		h.settingsChanged();
		assertNull(h.winter());
		assertNull(rim.getVertices());
		assertNotNull(hours.getVertices());
		assertFalse(h.clock().getIsDayModeActive());
	}

	// Hidden, the wallpaper listens to neither tilt nor light; shown again, to both.
	@Test
	public void hiddenWallpaperStopsListeningToSensors() {
		SensorManager sm = GravityParallaxTest.addSensors(Sensor.TYPE_GRAVITY, Sensor.TYPE_LIGHT);
		prefs().edit().putString("light_mode_change", "2").commit();
		Host h = new Host();
		assertTrue(listening(sm, Sensor.TYPE_GRAVITY) && listening(sm, Sensor.TYPE_LIGHT));
		h.engine.onVisibilityChanged(false);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		h.engine.onVisibilityChanged(true);
		assertTrue(listening(sm, Sensor.TYPE_GRAVITY) && listening(sm, Sensor.TYPE_LIGHT));
	}
}
