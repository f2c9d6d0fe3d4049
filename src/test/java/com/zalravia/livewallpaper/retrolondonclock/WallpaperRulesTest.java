/*
 * Checks the rules under the wallpaper's jobs directly, without drawing: PreferenceManager reading
 * stored and default values, ObjectManager's model cache and claim counting, and UserEventManager
 * turning time, light readings and touches into events. Both managers are singletons, so a test
 * nulls the static instance by reflection to read what it stored. Events records every callback as
 * a "kind value" string, so a test can compare the whole sequence. The default zone captured when
 * JUnit builds each test instance is put back afterwards, since local times set through Host may
 * change it.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import static com.zalravia.livewallpaper.retrolondonclock.Host.localTime;
import static com.zalravia.livewallpaper.retrolondonclock.Host.prefs;
import static com.zalravia.papaya3D.sensors.GravityParallaxTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEvent;
import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEventListener;
import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEventManager;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.lights.PointLight;
import com.zalravia.papaya3D.renderer.RecordingRenderer;
import com.zalravia.papaya3D.sensors.GravityParallaxTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The rules the wallpaper's jobs rest on: stored preferences, the model cache, user events. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {

	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Nulls the static singleton so getInstance builds a new PreferenceManager that reads the
	 * stored values again instead of returning one loaded earlier.
	 */
	static PreferenceManager freshPrefs() {
		ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
		return PreferenceManager.getInstance();
	}

	// The defaults that ServiceLWP writes from settings.xml read back as the code's own defaults, so
	// a second start looks like the first.
	@Test
	public void xmlDefaultsReadBackAsTheCodeDefaults() {
		// The Host is built only for its side effect of starting the service; the object itself is
		// not kept.
		new Host();
		PreferenceManager p = freshPrefs();
		assertEquals(p.DV_fps, p.fps, 0f);
		assertEquals(p.DV_clockScale, p.clockScale, 0f);
		assertEquals(p.DV_dayLightIntensity, p.dayLightIntensity, 0f);
		assertEquals(p.DV_nightLightIntensity, p.nightLightIntensity, 0f);
		assertEquals(p.DV_lightModeTouchChange, p.lightModeTouchChange);
		assertEquals(p.DV_lightThreshold, p.lightThreshold, 0f);
		assertEquals(p.DV_timeDayStart, p.timeDayStart);
		assertEquals(p.DV_timeDayEnd, p.timeDayEnd);
		assertEquals(p.DV_clockNightModeFluo, p.clock_night_mode);
		assertEquals(p.DV_clock_background_night_brightness, p.clock_background_night_brightness, 1e-6f);
		assertEquals(p.DV_clock_background_night_saturation, p.clock_background_night_saturation, 1e-6f);
		// Compared with a parsed literal, since no DV_ field is checked for the day blend colour.
		assertEquals(Color.parseColor("#FF8C796D"), p.clock_background_day_blendcolor);
		assertEquals(p.DV_clock_background_night_matrix_type, p.clock_background_night_matrix_type);
		assertTrue(p.clock_background_day_has_texture && p.show_snowflakes && p.lampadaireDroiteLightActive);
		assertEquals(p.DV_snowflakes_Duration, p.snowflakes_Duration, 0f);
		assertEquals(p.DV_lightLampadaireDroiteAnimDuration, p.lightLampadaireDroiteAnimDuration, 0f);
		assertEquals(R.drawable.flocons_v0, p.snowflakes_TextureId);
	}

	// Lists are stored as strings and parsed; an unknown snowflake texture falls back to the first;
	// clear() forgets a manual night.
	@Test
	public void storedValuesAreParsed() {
		// The filter string is brightness;contrast;saturation;colour, with the colour as a signed
		// decimal int: 0xFF112233 is negative in Java, so it is stored as "-15654349" and must
		// parse back to the same bits. Index 7 names no snowflake texture.
		prefs().edit().putString("fps", "60.0").putString("wp_snowflakes_texture", "7").putString("clock_theme", "1")
				.putString("clock_night_background_filter_properties", "-0.5;0.25;-1.0;" + 0xFF112233).commit();
		new RecordingRenderer();
		PreferenceManager p = freshPrefs();
		assertEquals(60f, p.fps, 0f);
		assertEquals(R.drawable.flocons_v0, p.snowflakes_TextureId);
		assertEquals(R.drawable.flocons_v2, p.getSnowflakesTextureFromIndex(2));
		assertEquals(PreferenceManager.THEME_WINTER, p.clockTheme);
		assertEquals(-0.5f, p.clock_background_night_brightness, 0f);
		assertEquals(0.25f, p.clock_background_night_contrast, 0f);
		assertEquals(-1f, p.clock_background_night_saturation, 0f);
		assertEquals(0xFF112233, p.clock_background_night_blendcolor);
		// A manual night is set by hand so that clear() has something to forget; afterwards the
		// previous light mode equals the current mode.
		p.pPreviousIsNight = true;
		p.clear();
		assertFalse(p.pPreviousIsNight);
		assertEquals(p.lightModeChange, p.pPreviousLightMode);
	}

	// A model is read once and shared while claimed; a rebuild's reset then removeUnusedObjects
	// destroys what was not claimed again; clear() forgets without destroying.
	@Test
	public void objectManagerCachesCountsAndDropsUnclaimedModels() {
		new RecordingRenderer();
		ReflectionHelpers.setStaticField(ObjectManager.class, "instance", null);
		ObjectManager om = ObjectManager.getInstance();
		BaseObject3D pivot = om.getObjectFromName(BaseObject3D.class, "pivot", R.raw.geo_clock_retrolondon_01_pivot_ser);
		BaseObject3D hours = om.getObjectFromName(BaseObject3D.class, "hours", R.raw.geo_clock_retrolondon_01_hours_ser);
		assertNotNull(pivot.getVertices());
		pivot.setPosition(1, 2, 3);
		pivot.addLight(new PointLight());
		// The shared instance comes back reset: the position and light added above are gone, so
		// one claimant does not see another's changes.
		assertSame(pivot, om.getObjectFromName(BaseObject3D.class, "pivot", R.raw.geo_clock_retrolondon_01_pivot_ser));
		assertEquals(0f, pivot.getX(), 0f);
		assertTrue(pivot.getLights().isEmpty());

		// Counts go to zero and only pivot is claimed again, so removeUnusedObjects destroys hours
		// (its vertices become null) and evicts it; a later request for hours reads a new object,
		// while pivot keeps its data.
		om.resetCountReferences();
		om.getObjectFromName(BaseObject3D.class, "pivot", R.raw.geo_clock_retrolondon_01_pivot_ser);
		om.removeUnusedObjects();
		assertNotNull(pivot.getVertices());
		assertNull(hours.getVertices());
		assertNotSame(hours, om.getObjectFromName(BaseObject3D.class, "hours", R.raw.geo_clock_retrolondon_01_hours_ser));

		// clear() only drops the cache entries: the old pivot still has its vertices, yet the next
		// request reads a new object.
		om.clear();
		assertNotNull(pivot.getVertices());
		assertNotSame(pivot, om.getObjectFromName(BaseObject3D.class, "pivot", R.raw.geo_clock_retrolondon_01_pivot_ser));
	}

	/**
	 * Listener that records each callback as its kind plus the event's first value, in arrival
	 * order; of(kind) filters that record by prefix.
	 */
	static class Events implements UserEventListener {
		final List<String> got = new ArrayList<String>();

		public void OnUserTimeEvent(UserEvent e) {
			got.add("time " + e.values()[0]);
		}

		public void OnUserLightSensorEvent(UserEvent e) {
			got.add("light " + e.values()[0]);
		}

		public void OnUserTouchEvent(UserEvent e) {
			got.add("touch " + e.values()[0]);
		}

		List<String> of(String kind) {
			List<String> list = new ArrayList<String>();
			for (String s : got)
				if (s.startsWith(kind))
					list.add(s);
			return list;
		}
	}

	// Day lasts from the day time to the night time, across midnight when the night time comes
	// first; a time event is raised only when the state changes.
	@Test
	public void timeWindowWrapsPastMidnight() {
		UserEventManager m = new UserEventManager(RuntimeEnvironment.getApplication());
		Events e = new Events();
		m.setUserListener(e);
		// Times are packed as hour << 8 | minute: 21 << 8 | 30 is 5406 for 21:30, and 5 << 8 is
		// 1280 for 05:00, so the day window wraps past midnight.
		m.getTimeDescriptorDay().setTimeAsInt(21 << 8 | 30);
		m.getTimeDescriptorNight().setTimeAsInt(5 << 8);
		// Trace: 23:00 lies inside 21:30–05:00 and gives time 0 (day). At 04:00 nothing changes,
		// so updateEvents is silent. Noon gives time 1, and the repeat is silent. At 21:00 it is
		// still night, yet updateTimeLightEvent raises time 1 again. With 09:00–17:00, noon gives
		// time 0.
		localTime(23, 0);
		m.updateTimeLightEvent();
		localTime(4, 0);
		m.updateEvents();
		localTime(12, 0);
		m.updateEvents();
		m.updateEvents();
		localTime(21, 0);
		m.updateTimeLightEvent();
		m.getTimeDescriptorDay().setTimeAsInt(9 << 8);
		m.getTimeDescriptorNight().setTimeAsInt(17 << 8);
		localTime(12, 0);
		m.updateTimeLightEvent();
		assertEquals(Arrays.asList("time 0", "time 1", "time 1", "time 0"), e.got);
	}

	// Light: no event before a reading; the first reading counts as it is, later ones are smoothed
	// by the sensibility; dark strictly below the threshold; an event only on a change.
	@Test
	public void lightThresholdAndSmoothing() {
		SensorManager sm = GravityParallaxTest.addSensors(Sensor.TYPE_LIGHT);
		UserEventManager m = new UserEventManager(RuntimeEnvironment.getApplication());
		Events e = new Events();
		m.setUserListener(e);
		m.setLightThreshold(10);
		m.setLightSensorSensibility(0.25f);
		m.updateSensorLightEvent();
		m.registerSensorListeners(SensorManager.SENSOR_DELAY_NORMAL);
		send(sm, Sensor.TYPE_LIGHT, 10f);
		send(sm, Sensor.TYPE_LIGHT, 6f); // 10 + 0.25 x (6 - 10) = 9
		send(sm, Sensor.TYPE_LIGHT, 0f); // 6.75
		m.updateEvents();
		// From 6.75, the value becomes 6.75 + 0.25 × (100 − 6.75) = 30.06, well above the
		// threshold of 10.
		send(sm, Sensor.TYPE_LIGHT, 100f); // 30
		m.setUserListener(null);
		m.updateEvents(); // dropped, not kept
		m.setUserListener(e);
		m.updateEvents();
		assertEquals(Arrays.asList("light 0", "light 1"), e.of("light"));
		// A direct updateSensorLightEvent raises the current state again although nothing changed
		// since the last event, which is where the third entry comes from.
		m.updateSensorLightEvent();
		assertEquals(Arrays.asList("light 0", "light 1", "light 0"), e.of("light"));
	}

	// Touches: a single tap only once confirmed as not a double tap, a double tap, swipes up and
	// down; handed on at updateEvents.
	@Test
	public void touchGestures() {
		UserEventManager m = new UserEventManager(RuntimeEnvironment.getApplication());
		Events e = new Events();
		m.setUserListener(e);
		m.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		m.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Letting 400 ms pass with no second tap is what confirms the first tap as single.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Two taps 150 ms apart, down to down, make the double tap.
		m.onTouchEvent(MotionEvent.obtain(500, 500, MotionEvent.ACTION_DOWN, 100, 100, 0));
		m.onTouchEvent(MotionEvent.obtain(500, 550, MotionEvent.ACTION_UP, 100, 100, 0));
		m.onTouchEvent(MotionEvent.obtain(650, 650, MotionEvent.ACTION_DOWN, 100, 100, 0));
		m.onTouchEvent(MotionEvent.obtain(650, 700, MotionEvent.ACTION_UP, 100, 100, 0));
		// A y of −400 moves the finger from 800 to 400, a swipe up; +400 moves it to 1200, a swipe
		// down; each passes through a halfway MOVE.
		for (int y : new int[] { -400, 400 }) {
			m.onTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 100, 800, 0));
			m.onTouchEvent(MotionEvent.obtain(1000, 1020, MotionEvent.ACTION_MOVE, 100, 800 + y / 2, 0));
			m.onTouchEvent(MotionEvent.obtain(1000, 1040, MotionEvent.ACTION_UP, 100, 800 + y, 0));
		}
		// Gestures are only queued while detected; updateEvents hands them on in the order made:
		// single tap 0, double tap 1, swipe up 2, swipe down 3.
		assertTrue(e.got.isEmpty());
		m.updateEvents();
		assertEquals(Arrays.asList("touch 0", "touch 1", "touch 2", "touch 3"), e.of("touch"));
	}
}
