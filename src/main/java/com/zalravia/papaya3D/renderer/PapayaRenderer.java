package com.zalravia.papaya3D.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.materials.AMaterial;
import com.zalravia.papaya3D.materials.MaterialManager;
import com.zalravia.papaya3D.materials.textures.TextureManager;
import com.zalravia.papaya3D.scene.PapayaScene;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of an app's renderer. The GL thread calls onSurfaceCreated, onSurfaceChanged, then
 * onDrawFrame in a loop: onDrawFrame waits out the rest of the frame period itself, so frames come
 * at the set frame rate. The first surface calls initScene(); a later one (a new GL context) drops
 * the GL resources and rebuilds through onSettingsChanged(true). A settings notification from any
 * thread (GlobalApplicationData) rebuilds at the next frame through onSettingsChanged(false).
 * Drawing itself is not done: each frame the materials and textures in use are kept and built,
 * and each object that would be drawn gets its material bound (useProgram).
 */
public abstract class PapayaRenderer implements GLSurfaceView.Renderer {

	private static volatile boolean sHasGLContext = false;

	protected GlobalApplicationData globalAppData;

	private final Camera mCamera;
	private final PapayaScene mScene;
	private boolean mSceneCompleteDestruction = true;
	private boolean mSceneInitialized = false;
	private final AtomicBoolean mSettingsChanged = new AtomicBoolean(false);
	private volatile boolean mVisible = true;
	private float mFrameRate = 30f;
	/** Start of the previous frame in ms of SystemClock.elapsedRealtime, -1 for none. */
	private long mLastFrameTime = -1;

	private final float[] mViewMatrix = new float[16];
	private final float[] mViewProjectionMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];

	public PapayaRenderer(Context context) {
		globalAppData = GlobalApplicationData.getInstance();
		globalAppData.setApplicationContext(context);
		mCamera = new Camera();
		mScene = new PapayaScene(mCamera);
		globalAppData.setRenderer(this);
	}

	/**
	 * True from onSurfaceCreated until onSurfaceDestroyed.
	 */
	public static boolean hasGLContext() {
		return sHasGLContext;
	}

	public Camera getCurrentCamera() {
		return mCamera;
	}

	public PapayaScene getCurrentScene() {
		return mScene;
	}

	public void addChild(BaseObject3D child) {
		mScene.addChild(child);
	}

	/**
	 * When false, objects taken off the scene on a rebuild are kept whole for reuse; when true
	 * (the default) they are destroyed.
	 */
	public void setSceneCompleteDestructionEnabled(boolean enabled) {
		mSceneCompleteDestruction = enabled;
	}

	public void setFrameRate(float fps) {
		mFrameRate = fps;
	}

	public float getFrameRate() {
		return mFrameRate;
	}

	/**
	 * Builds the first scene; called once, on the first surface.
	 */
	public abstract void initScene();

	/**
	 * Builds the scene again after a settings change (false) or in a new GL context (true).
	 */
	public void onSettingsChanged(boolean openGLContextRecreated) {
	}

	/**
	 * Called after the objects were taken off the scene, before it is built again.
	 */
	public void onSceneBeingDestroyed(boolean completeDestruction) {
	}

	public void onTouchEvent(MotionEvent event) {
	}

	/**
	 * While hidden no frame is drawn; the frame clock starts again when shown.
	 */
	public void onVisibilityChanged(boolean visible) {
		mVisible = visible;
		if (visible)
			mLastFrameTime = -1;
	}

	void requestSettingsChange() {
		mSettingsChanged.set(true);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		sHasGLContext = true;
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		if (!mSceneInitialized) {
			mSceneInitialized = true;
			initScene();
		} else {
			// programs and textures belong to the lost context: forget them, then rebuild
			TextureManager.getInstance().clear();
			MaterialManager.getInstance().clear();
			takeSceneOff();
			onSettingsChanged(true);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mCamera.setProjectionMatrix(width, height);
	}

	/**
	 * The surface is going away, and the GL context with it.
	 */
	public void onSurfaceDestroyed() {
		sHasGLContext = false;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mVisible)
			return;
		if (mSettingsChanged.getAndSet(false)) {
			takeSceneOff();
			onSettingsChanged(false);
		}

		long now = SystemClock.elapsedRealtime();
		float deltaTime = 0;
		if (mLastFrameTime >= 0) {
			long wait = (long) (1000f / mFrameRate) - (now - mLastFrameTime);
			if (wait > 0) {
				SystemClock.sleep(wait);
				now = SystemClock.elapsedRealtime();
			}
			deltaTime = (now - mLastFrameTime) / 1000f;
		}
		mLastFrameTime = now;
		globalAppData.setDeltaTime(deltaTime);

		mScene.updateAnimations(deltaTime);

		// keep what the scene uses, build what is new, free the rest (MaterialManager, TextureManager)
		MaterialManager materials = MaterialManager.getInstance();
		TextureManager textures = TextureManager.getInstance();
		materials.invalidateAllMaterials();
		textures.invalidateAllTextures();
		notifyUsed(mScene.getRoot(), materials);
		materials.updateAllMaterials();
		textures.updateAllTextures();

		float[] bg = mScene.getBackgroundColor();
		GLES20.glClearColor(bg[0], bg[1], bg[2], bg[3]);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		mCamera.getViewMatrix(mViewMatrix);
		Matrix.multiplyMM(mViewProjectionMatrix, 0, mCamera.getProjectionMatrix(), 0, mViewMatrix, 0);
		// opaque objects first, then the transparent ones without depth writes
		bindObjects(mScene.getRoot(), false);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDepthMask(false);
		bindObjects(mScene.getRoot(), true);
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Takes every object off the scene (destroying it if complete destruction is on), then tells
	 * the subclass.
	 */
	private void takeSceneOff() {
		BaseObject3D root = mScene.getRoot();
		while (root.getNumChildren() > 0) {
			BaseObject3D child = root.getChildAt(root.getNumChildren() - 1);
			root.removeChild(child);
			if (mSceneCompleteDestruction)
				child.destroy();
		}
		onSceneBeingDestroyed(mSceneCompleteDestruction);
	}

	private void notifyUsed(BaseObject3D object, MaterialManager materials) {
		if (object.getMaterial() != null)
			materials.notifyMaterialUsed(object.getMaterial());
		for (int i = 0; i < object.getNumChildren(); i++)
			notifyUsed(object.getChildAt(i), materials);
	}

	/**
	 * Binds the material of each object with a mesh in this pass, in scene graph order.
	 */
	private void bindObjects(BaseObject3D object, boolean transparentPass) {
		AMaterial material = object.getMaterial();
		if (material != null && object.getVertices() != null
				&& object.isTransparentPreserveDepthBuffer() == transparentPass) {
			if (object.isDoubleSided())
				GLES20.glDisable(GLES20.GL_CULL_FACE);
			else
				GLES20.glEnable(GLES20.GL_CULL_FACE);
			Matrix.multiplyMM(mMVPMatrix, 0, mViewProjectionMatrix, 0, object.getWorldMatrix(), 0);
			material.setObjectToDraw(object, mMVPMatrix);
			material.useProgram();
		}
		for (int i = 0; i < object.getNumChildren(); i++)
			bindObjects(object.getChildAt(i), transparentPass);
	}
}
