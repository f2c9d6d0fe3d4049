/*
 * Tests the renderer lifecycle through RecordingRenderer, which logs hook calls in calls and keeps
 * its latest built object in built. The scene is built once on the first frame, and a settings
 * change from any thread is applied on the next frame drawn while visible, by destroying the scene
 * and calling onSettingsChanged. It also checks pacing frames to the frame rate, rebuilding on a
 * new GL context, and skipping work while the wallpaper is hidden.
 */
package com.zalravia.papaya3D.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalravia.papaya3D.BaseObject3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PapayaRendererTest {

	@Test
	public void lifeCycleBuildsOnceRebuildsOnSettingsAndPacesFrames() throws Exception {
		RecordingRenderer r = new RecordingRenderer();
		// With complete destruction off, the old scene's objects keep their geometry; the next
		// test checks the default, where it is cleared.
		r.setSceneCompleteDestructionEnabled(false);
		GlobalApplicationData data = GlobalApplicationData.getInstance();
		assertTrue(data.isThereARenderer());
		assertNotNull(data.getApplicationContext());

		r.start();
		r.onDrawFrame(null);
		assertEquals(Arrays.asList("initScene"), r.calls);
		BaseObject3D old = r.built;

		Thread settings = new Thread(data::notifyRendererThatSettingsHasChanged);
		settings.start();
		settings.join();
		// The notification only marks the change; nothing is rebuilt until the next onDrawFrame on
		// the drawing thread.
		assertEquals(1, r.calls.size()); // nothing happens off the GL thread
		r.onDrawFrame(null);
		// onSceneBeingDestroyed gets false because complete destruction is off, and
		// onSettingsChanged gets false because the GL context was not recreated.
		assertEquals(Arrays.asList("initScene", "onSceneBeingDestroyed false", "onSettingsChanged false"), r.calls);
		BaseObject3D root = r.getCurrentScene().getRoot();
		assertEquals(1, root.getNumChildren());
		assertSame(r.built, root.getChildAt(0));
		assertNull(old.getParent());
		// The old object is detached from the root but still holds its vertices.
		assertNotNull(old.getVertices()); // kept whole for reuse

		r.onVisibilityChanged(false);
		r.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Visibility and touch events go straight to their hooks, becoming the fourth and fifth
		// entries.
		assertEquals(Arrays.asList("visible false", "touch 1"), r.calls.subList(3, 5));

		r.onVisibilityChanged(true);
		r.setFrameRate(20);
		// This untimed frame follows the rate change, so the next frame is timed against the 20
		// fps period of 50 ms.
		r.onDrawFrame(null);
		long t = SystemClock.elapsedRealtime();
		r.onDrawFrame(null);
		assertEquals(0.05f, data.getDeltaTime(), 1e-6f);
		// Robolectric's SystemClock is simulated, so the wait can be compared exactly.
		assertEquals(50, SystemClock.elapsedRealtime() - t); // the frame waited for its period
	}

	@Test
	public void completeDestructionDestroysTheOldScene() {
		RecordingRenderer r = new RecordingRenderer().start();
		BaseObject3D old = r.built;
		GlobalApplicationData.getInstance().notifyRendererThatSettingsHasChanged();
		r.onDrawFrame(null);
		// With the default complete destruction, the old object's vertices are cleared.
		assertNull(old.getVertices());
		assertEquals("onSceneBeingDestroyed true", r.calls.get(1));
	}

	@Test
	public void newGLContextRebuildsWithTrueAndHiddenFramesWait() {
		RecordingRenderer r = new RecordingRenderer().start();
		r.onSurfaceDestroyed();
		assertTrue(!PapayaRenderer.hasGLContext());
		r.onSurfaceCreated(null, null);
		assertTrue(PapayaRenderer.hasGLContext());
		// A new surface rebuilds at once with true for both flags, without waiting for a frame.
		assertEquals(Arrays.asList("initScene", "onSceneBeingDestroyed true", "onSettingsChanged true"), r.calls);

		// a settings change made while hidden waits for the wallpaper to show again
		r.onVisibilityChanged(false);
		GlobalApplicationData.getInstance().notifyRendererThatSettingsHasChanged();
		r.onDrawFrame(null);
		// The four entries are the three above plus "visible false"; the hidden frame applies
		// nothing.
		assertEquals(4, r.calls.size());
		r.onVisibilityChanged(true);
		SystemClock.sleep(5000);
		r.onDrawFrame(null);
		// Entries 4 and 5 are "visible true" and the destruction, so the change is applied on the
		// first frame drawn after showing.
		assertEquals("onSettingsChanged false", r.calls.get(6));
		// The 5 s sleep before that frame is not reported as delta time.
		assertEquals(0f, GlobalApplicationData.getInstance().getDeltaTime(), 0f); // hidden time not counted
	}
}
