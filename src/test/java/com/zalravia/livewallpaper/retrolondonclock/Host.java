package com.zalravia.livewallpaper.retrolondonclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.zalravia.livewallpaper.retrolondonclock.clock.AddOnWinter;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockRetroLondon01;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.materials.MaterialManager;
import com.zalravia.papaya3D.materials.textures.TextureManager;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

/**
 * The wallpaper started in a fresh process as the system starts it: the service, its engine and
 * its renderer, with the test playing the GL thread's part.
 */
public class Host {

	public final ServiceLWP service;
	public final WallpaperService.Engine engine;
	public final RendererLWP renderer;

	/** The preferences the app stores, as Settings writes them; set before new Host(). */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES", Context.MODE_PRIVATE);
	}

	public static boolean listening(SensorManager sm, int type) {
		for (SensorEventListener l : shadowOf(sm).getListeners())
			if (shadowOf(sm).hasListener(l, sm.getDefaultSensor(type)))
				return true;
		return false;
	}

	/** Moves the default time zone so that the local time is now hh:mm; the caller restores it. */
	public static void localTime(int hour, int minute) {
		long utc = System.currentTimeMillis() / 60000 % 1440;
		long offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	/** Starts with a surface of 1080x1920, shown, after three frames. */
	public Host() {
		// a new process: no singleton survives from an earlier start
		ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ObjectManager.class, "instance", null);
		MaterialManager.getInstance().clear();
		TextureManager.getInstance().clear();
		service = Robolectric.setupService(ServiceLWP.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		renderer = ReflectionHelpers.getField(service, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		engine.onVisibilityChanged(true);
		frames(3);
	}

	public Host frames(int n) {
		for (int i = 0; i < n; i++)
			renderer.onDrawFrame(null);
		return this;
	}

	/** As Settings does when it leaves the screen, then a frame. */
	public void settingsChanged() {
		GlobalApplicationData.getInstance().notifyRendererThatSettingsHasChanged();
		frames(1);
	}

	public BaseObject3D group() {
		return renderer.getCurrentScene().getRoot().getChildAt(0);
	}

	public ClockRetroLondon01 clock() {
		return (ClockRetroLondon01) group().getChildAt(0);
	}

	public AddOnWinter winter() {
		for (int i = 0; i < group().getNumChildren(); i++)
			if (group().getChildAt(i) instanceof AddOnWinter)
				return (AddOnWinter) group().getChildAt(i);
		return null;
	}

	/** The part of the scene with this name, or null. */
	public BaseObject3D part(String name) {
		return find(renderer.getCurrentScene().getRoot(), name);
	}

	static BaseObject3D find(BaseObject3D o, String name) {
		if (name.equals(o.getName()))
			return o;
		for (int i = 0; i < o.getNumChildren(); i++) {
			BaseObject3D found = find(o.getChildAt(i), name);
			if (found != null)
				return found;
		}
		return null;
	}

	public static float[] matrix(BaseObject3D o) {
		float[] m = new float[16];
		o.getLocalMatrix(m);
		return m;
	}

	/** Where a hand points, in degrees clockwise from 12. */
	public static float angle(BaseObject3D hand) {
		float[] m = matrix(hand);
		float a = (float) Math.toDegrees(Math.atan2(m[4], m[5]));
		return a < 0 ? a + 360 : a;
	}

	public void touch(int action, long time, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, time, action, 540, y, 0));
	}

	public void swipe(boolean up) {
		touch(MotionEvent.ACTION_DOWN, 0, 1000);
		touch(MotionEvent.ACTION_MOVE, 20, up ? 800 : 1200);
		touch(MotionEvent.ACTION_UP, 40, up ? 600 : 1400);
	}

	public void doubleTap() {
		touch(MotionEvent.ACTION_DOWN, 0, 1000);
		touch(MotionEvent.ACTION_UP, 50, 1000);
		touch(MotionEvent.ACTION_DOWN, 150, 1000);
		touch(MotionEvent.ACTION_UP, 200, 1000);
	}
}
