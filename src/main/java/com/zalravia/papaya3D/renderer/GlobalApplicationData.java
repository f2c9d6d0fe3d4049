package com.zalravia.papaya3D.renderer;

import android.content.Context;

/**
 * Process-wide data shared by the engine and the app: the application context (set when a
 * renderer is constructed), the renderer itself and the duration of the last frame.
 */
public class GlobalApplicationData {

	private static GlobalApplicationData instance = null;

	private Context mApplicationContext;
	private volatile PapayaRenderer mRenderer;
	private volatile float mDeltaTime;

	private GlobalApplicationData() {
	}

	public static synchronized GlobalApplicationData getInstance() {
		if (instance == null) {
			instance = new GlobalApplicationData();
		}
		return instance;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	void setApplicationContext(Context context) {
		Context app = context.getApplicationContext();
		mApplicationContext = app != null ? app : context;
	}

	void setRenderer(PapayaRenderer renderer) {
		mRenderer = renderer;
	}

	/**
	 * True once a renderer has been constructed in this process.
	 */
	public boolean isThereARenderer() {
		return mRenderer != null;
	}

	/**
	 * Seconds between the start of the last frame and the one before.
	 */
	public float getDeltaTime() {
		return mDeltaTime;
	}

	void setDeltaTime(float deltaTime) {
		mDeltaTime = deltaTime;
	}

	/**
	 * May be called from any thread: the renderer rebuilds its scene on the GL thread at its next
	 * frame.
	 */
	public void notifyRendererThatSettingsHasChanged() {
		PapayaRenderer renderer = mRenderer;
		if (renderer != null)
			renderer.requestSettingsChange();
	}
}
