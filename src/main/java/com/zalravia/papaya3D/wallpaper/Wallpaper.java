package com.zalravia.papaya3D.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zalravia.papaya3D.renderer.PapayaRenderer;

/**
 * Live wallpaper service drawing with OpenGL ES 2. The subclass sets mRenderer (and
 * mPreserveContextOnPause) in onCreate; each engine puts a GL surface on the wallpaper's surface
 * holder, renders with mRenderer, and hands it visibility changes, touches and the end of the
 * surface.
 */
public abstract class Wallpaper extends WallpaperService {

	protected PapayaRenderer mRenderer;
	protected boolean mPreserveContextOnPause;

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {

		/** A GLSurfaceView that draws on the wallpaper's surface instead of its own. */
		private class WallpaperGLSurfaceView extends GLSurfaceView {

			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}

		private WallpaperGLSurfaceView glSurfaceView;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			glSurfaceView = new WallpaperGLSurfaceView(Wallpaper.this);
			glSurfaceView.setEGLContextClientVersion(2);
			glSurfaceView.setPreserveEGLContextOnPause(mPreserveContextOnPause);
			glSurfaceView.setRenderer(mRenderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
			mRenderer.onVisibilityChanged(visible);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mRenderer.onTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mRenderer.onSurfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDestroy();
		}
	}
}
