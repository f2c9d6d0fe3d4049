/*
 * Walks through the app as a launcher start would, under Robolectric with native graphics so that
 * views really draw. The start screen is built from the package's launch intent and saved as a
 * PNG. The intent recorded by its settings button builds the settings screen, which is saved the
 * same way. A fresh start screen's preview button then yields the live wallpaper change request,
 * printed with its component extra. idle runs posted main-thread work before each drawing, and
 * screenshot renders the window's decor view into a file under target.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the start screen (screenshot), its Settings button to the
 * settings screen (screenshot), its Preview button to the live wallpaper change request (printed).
 * Not a test: it prints and asserts nothing. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("Launcher intent: " + launcher);

		ModalView start = Robolectric.buildActivity(ModalView.class, launcher).setup().get();
		idle();
		screenshot(start, "start_screen.png");

		start.findViewById(R.id.settings).performClick();
		// Robolectric only records the started intent and launches nothing, so the next line
		// builds the settings screen from it by hand.
		Intent toSettings = shadowOf(start).getNextStartedActivity();
		System.out.println("Settings button: starts " + toSettings + ", start screen finishing: " + start.isFinishing());
		Activity settings = Robolectric.buildActivity(Settings.class, toSettings).setup().get();
		idle();
		screenshot(settings, "settings_screen.png");

		// A second start screen is built, since the first may already be finishing after the
		// settings click.
		ModalView again = Robolectric.buildActivity(ModalView.class, launcher).setup().get();
		again.findViewById(R.id.preview).performClick();
		Intent preview = shadowOf(again).getNextStartedActivity();
		System.out.println("Preview button: starts " + preview + " for "
				+ preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
				+ ", start screen finishing: " + again.isFinishing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor must have been laid out by setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + file.getAbsolutePath());
	}
}
