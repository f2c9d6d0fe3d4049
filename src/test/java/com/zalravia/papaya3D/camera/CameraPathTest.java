/*
 * Drives a camera along a path read from text, using a RecordingRenderer at 10 frames a second so
 * that each onDrawFrame advances 100 ms. It checks linear and accelerating moves, queued presses,
 * reversals mid-move, the drawn preview of the path, and that a malformed file gives null. The
 * path is played through the same renderer whose current camera is checked, so frames are the only
 * thing that moves it.
 */
package com.zalravia.papaya3D.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.primitives.Line3D;
import com.zalravia.papaya3D.primitives.Sphere;
import com.zalravia.papaya3D.renderer.RecordingRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPathTest {

	/**
	 * Raw resource id under which the path text is served; the same id is passed to the factory to
	 * read it back.
	 */
	static final int PATH_ID = 0x7f050000;
	/**
	 * Lines starting with # and empty lines are skipped. Then come the viewpoint count, one "x y
	 * z" line per viewpoint, one "duration-ms interpolator" line per gap, and the starting
	 * viewpoint index.
	 */
	static final String PATH = "# points of view\n3\n0 0 10\n\n10 0 10\n20 2 10\n"
			+ "# moves: ms interpolator\n1000 linear\n1000 accelerate\n# start at\n1\n";

	static void frames(RecordingRenderer r, int n) {
		for (int i = 0; i < n; i++)
			r.onDrawFrame(null);
	}

	@Test
	public void pathMovesTheCameraBetweenViewpointsAsFramesPass() {
		RecordingRenderer r = new RecordingRenderer();
		r.setFrameRate(10); // 100 ms a frame
		r.start();
		Camera camera = r.getCurrentCamera();
		CameraPath path = CameraPathFactory.createPathFromTextFile(
				RecordingRenderer.resourcesWithRaw(PATH_ID, PATH.getBytes()), r.getCurrentScene(), PATH_ID);
		// The camera starts at x = 10, the second viewpoint, so the starting index counts from
		// zero.
		assertEquals(10f, camera.getX(), 0f);

		path.play(CameraPathDirection.LEFT);
		frames(r, 5);
		assertEquals(5f, camera.getX(), 1e-4f); // linear, half way
		frames(r, 5);
		assertEquals(0f, camera.getX(), 1e-4f);
		path.play(CameraPathDirection.LEFT); // already at the first viewpoint
		frames(r, 3);
		assertEquals(0f, camera.getX(), 0f);

		path.play(CameraPathDirection.RIGHT);
		path.play(CameraPathDirection.RIGHT); // queued
		// The first press moves 0→1 linearly over 10 frames, and only then does the queued press
		// start 1→2.
		frames(r, 10);
		assertEquals(10f, camera.getX(), 1e-4f);
		frames(r, 5);
		// Accelerate after 500 of 1000 ms gives 0.25 of the way: x = 10 + 10·0.25 and y = 0 +
		// 2·0.25.
		assertEquals(12.5f, camera.getX(), 1e-4f); // accelerate: 0.5 * 0.5 of the way
		assertEquals(0.5f, camera.getY(), 1e-4f);

		path.play(CameraPathDirection.LEFT); // reversal from where the camera is
		frames(r, 5);
		// The reversal covers only the 2.5 left to viewpoint 1, over a full 1000 ms with the same
		// accelerating curve, so after 5 frames it has gone 0.25 of that distance.
		assertEquals(12.5f - 2.5f * 0.25f, camera.getX(), 1e-4f);
		frames(r, 5);
		assertEquals(10f, camera.getX(), 1e-4f);
		assertEquals(0f, camera.getY(), 1e-4f);
		path.play(CameraPathDirection.RIGHT); // then a reversal and one more press its way
		frames(r, 5);
		path.play(CameraPathDirection.LEFT);
		path.play(CameraPathDirection.LEFT);
		// This allows 10 frames for the reversal back to viewpoint 1 and 10 for the queued linear
		// move to viewpoint 0, with frames to spare.
		frames(r, 25);
		assertEquals(0f, camera.getX(), 1e-4f);

		BaseObject3D drawn = path.drawPath();
		assertEquals(4, drawn.getNumChildren());
		// The third child is the sphere at the third viewpoint (x = 20), and the fourth is the
		// connecting line.
		Sphere s = (Sphere) drawn.getChildAt(2);
		assertEquals(20f, s.getX(), 0f);
		float[] v = s.getVertices();
		// Every sphere vertex lies at radius 0.2 from the sphere's own centre.
		for (int i = 0; i < v.length; i += 3)
			assertEquals(0.2f, (float) Math.sqrt(v[i] * v[i] + v[i + 1] * v[i + 1] + v[i + 2] * v[i + 2]), 1e-5f);
		int[] t = s.getIndices();
		// The cross product (b−a)×(c−a) dotted with the outward vector a must be non-negative; the
		// small tolerance lets zero-area triangles, such as those at the poles, pass.
		for (int i = 0; i < t.length; i += 3) { // each triangle counter-clockwise seen from outside
			int a = 3 * t[i], b = 3 * t[i + 1], c = 3 * t[i + 2];
			float ux = v[b] - v[a], uy = v[b + 1] - v[a + 1], uz = v[b + 2] - v[a + 2];
			float wx = v[c] - v[a], wy = v[c + 1] - v[a + 1], wz = v[c + 2] - v[a + 2];
			assertTrue((uy * wz - uz * wy) * v[a] + (uz * wx - ux * wz) * v[a + 1] + (ux * wy - uy * wx) * v[a + 2] >= -1e-9f);
		}
		Line3D line = (Line3D) drawn.getChildAt(3);
		assertArrayEquals(new float[] { 0, 0, 10, 10, 0, 10, 20, 2, 10 }, line.getVertices(), 0f);
		// The indices pair consecutive viewpoints into segments 0–1 and 1–2.
		assertArrayEquals(new int[] { 0, 1, 1, 2 }, line.getIndices());
		// The spheres and the line share one material instance, compared by identity.
		assertTrue(s.getMaterial() == line.getMaterial());
	}

	@Test
	public void aBrokenFileGivesNoPath() {
		RecordingRenderer r = new RecordingRenderer();
		// The count says two viewpoints but only one follows, so the factory returns null instead
		// of a path.
		assertNull(CameraPathFactory.createPathFromTextFile(
				RecordingRenderer.resourcesWithRaw(PATH_ID, "2\n0 0 0\n".getBytes()), r.getCurrentScene(), PATH_ID));
	}
}
