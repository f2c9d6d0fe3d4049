/*
 * Test renderer: each scene hook it overrides adds a line to calls, and initScene and
 * onSettingsChanged each build a one-triangle mesh into the scene, kept in built. The static
 * helpers give Resources and an application Context whose single raw resource id returns chosen
 * bytes.
 */
package com.zalravia.papaya3D.renderer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.zalravia.papaya3D.BaseObject3D;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test renderer: records the hooks the engine calls and builds one small mesh per build. start()
 * plays the GL thread's part up to the first frame.
 */
public class RecordingRenderer extends PapayaRenderer {

	/**
	 * Hook names in call order, with the boolean or touch action appended, for tests to compare.
	 */
	public final List<String> calls = new ArrayList<String>();
	public BaseObject3D built;

	public RecordingRenderer(Context context) {
		super(context);
	}

	public RecordingRenderer() {
		this(RuntimeEnvironment.getApplication());
	}

	public RecordingRenderer start() {
		onSurfaceCreated(null, null);
		// The surface is sized before the first frame, as the GL thread would do it.
		onSurfaceChanged(null, 480, 800);
		onDrawFrame(null);
		return this;
	}

	private void build() {
		built = new BaseObject3D("mesh");
		// Nine zeros are three vertices at the origin, indexed as one triangle; normals, texture
		// coordinates and colours stay null.
		built.setData(new float[9], null, null, null, new int[] { 0, 1, 2 });
		addChild(built);
	}

	@Override
	public void initScene() {
		calls.add("initScene");
		build();
	}

	@Override
	public void onSettingsChanged(boolean openGLContextRecreated) {
		calls.add("onSettingsChanged " + openGLContextRecreated);
		build();
	}

	@Override
	public void onSceneBeingDestroyed(boolean completeDestruction) {
		calls.add("onSceneBeingDestroyed " + completeDestruction);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Super runs first so the engine's own visibility handling is kept; the touch hook below
		// only records.
		super.onVisibilityChanged(visible);
		calls.add("visible " + visible);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		calls.add("touch " + event.getAction());
	}

	/** Resources whose raw resource rawId holds the given bytes. */
	public static Resources resourcesWithRaw(final int rawId, final byte[] content) {
		Resources base = RuntimeEnvironment.getApplication().getResources();
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// Each open returns a new stream over the same array, so the resource can be read
				// more than once; any other id goes to the real resources.
				return id == rawId ? new ByteArrayInputStream(content) : super.openRawResource(id);
			}
		};
	}

	/** An application context whose raw resource rawId holds the given bytes. */
	public static Context contextWithRaw(int rawId, byte[] content) {
		final Resources res = resourcesWithRaw(rawId, content);
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return res;
			}

			@Override
			public Context getApplicationContext() {
				// Returning itself keeps the overridden resources for code that reaches them
				// through getApplicationContext().
				return this;
			}
		};
	}
}
