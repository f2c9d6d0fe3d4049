package com.zalravia.livewallpaper.retrolondonclock;

import android.content.Context;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.zalravia.livewallpaper.retrolondonclock.clock.AddOnWinter;
import com.zalravia.livewallpaper.retrolondonclock.clock.BaseClock3D;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.renderer.PapayaRenderer;
import com.zalravia.papaya3D.sensors.GravityParallaxTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts the live wallpaper in its host (Robolectric) as the system does and prints what the scene
 * shows. It is the start, not a test: it prints and asserts nothing, and its name keeps it out of
 * the default test run. Run it with
 *   mvn -B -q test -Dtest=StartWallpaper -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		// the host's clock starts in 1970: set it to the wall clock, as a phone's is
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		GravityParallaxTest.addSensors(Sensor.TYPE_GRAVITY, Sensor.TYPE_LIGHT);

		// the system binds the service, creates its engine and attaches it
		ServiceLWP service = Robolectric.setupService(ServiceLWP.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		PapayaRenderer renderer = ReflectionHelpers.getField(service, "mRenderer");

		// the GL thread's part: the surface is created and sized, the wallpaper shown, frames drawn
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		engine.onVisibilityChanged(true);
		for (int i = 0; i < 5; i++)
			renderer.onDrawFrame(null);
		System.out.println("Wallpaper started: surface 1080x1920, " + renderer.getFrameRate() + " fps, 5 frames drawn");
		print(renderer);

		// a swipe up on the home screen, then a frame
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1400, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 540, 1000, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 540, 600, 0));
		renderer.onDrawFrame(null);
		System.out.println("After a swipe up (the default day/night gesture, which needs the night pack; none is owned):");
		print(renderer);
	}

	static void print(PapayaRenderer renderer) {
		BaseObject3D group = renderer.getCurrentScene().getRoot().getChildAt(0);
		BaseClock3D clock = (BaseClock3D) group.getChildAt(0);
		float h = Host.angle(Host.find(clock, "clock_retrolondon_01_hours"));
		float m = Host.angle(Host.find(clock, "clock_retrolondon_01_minutes"));
		BaseObject3D secondHand = Host.find(clock, "clock_retrolondon_01_seconds");
		String angles = String.format("hour %.1f, minute %.1f", h, m);
		String time = String.format("%02d:%02d", ((int) (h / 30) + 11) % 12 + 1, (int) (m / 6));
		if (secondHand != null) {
			float s = Host.angle(secondHand);
			angles += String.format(", second %.1f", s);
			time += String.format(":%02d", Math.round(s / 6) % 60);
		}
		System.out.println("  time on the hands: " + angles + " degrees -> " + time + " (wall clock "
				+ new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())) + ")");
		System.out.println("  light: " + (clock.getIsDayModeActive() ? "day" : "night"));
		PreferenceManager prefs = PreferenceManager.getInstance();
		System.out.println("  theme: " + (prefs.clockTheme == PreferenceManager.THEME_WINTER ? "winter" : "default"));
		AddOnWinter w = null;
		StringBuilder snow = new StringBuilder();
		for (int i = 0; i < group.getNumChildren(); i++) {
			if (group.getChildAt(i) instanceof AddOnWinter)
				w = (AddOnWinter) group.getChildAt(i);
			else if (group.getChildAt(i).getName() != null && group.getChildAt(i).getName().startsWith("flocons"))
				snow.append(snow.length() == 0 ? "" : ", ").append(group.getChildAt(i).getName());
		}
		if (w == null) {
			System.out.println("  winter parts: none");
			return;
		}
		System.out.println("  winter parts on the clock: " + names(w.clockContainer));
		System.out.println("  left street lamp: " + names(w.lanterne_gauche_container) + lamp(w.lightLampadaireGauche));
		System.out.println("  right street lamp: " + names(w.lanterne_droite_container) + lamp(w.lightLampadaireDroite));
		System.out.println("  snow layers: " + (snow.length() == 0 ? "none" : snow));
	}

	static String lamp(com.zalravia.papaya3D.lights.ALight light) {
		return light == null ? "" : String.format("; light %s, power %.2f", light.isSwitchOn() ? "on" : "off", light.getPower());
	}

	static String names(BaseObject3D o) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < o.getNumChildren(); i++)
			out.append(i == 0 ? "" : ", ").append(o.getChildAt(i).getName());
		return out.length() == 0 ? "none" : out.toString();
	}
}
