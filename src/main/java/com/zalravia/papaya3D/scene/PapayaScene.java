package com.zalravia.papaya3D.scene;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.animation.Animation3D;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * What the renderer draws: a root node holding the objects, the camera, the clear colour and the
 * animations that run every frame.
 */
public class PapayaScene {

	private final Camera mCamera;
	private final BaseObject3D mRoot = new BaseObject3D("root");
	private final float[] mBackgroundColor = { 0, 0, 0, 1 };
	private final ArrayList<Animation3D> mAnimations = new ArrayList<Animation3D>();
	private File mSerializationDirectory;

	public PapayaScene(Camera camera) {
		mCamera = camera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void addChild(BaseObject3D child) {
		mRoot.addChild(child);
	}

	/**
	 * The node holding every object of the scene.
	 */
	public BaseObject3D getRoot() {
		return mRoot;
	}

	public void setBackgroundColor(float r, float g, float b, float a) {
		mBackgroundColor[0] = r;
		mBackgroundColor[1] = g;
		mBackgroundColor[2] = b;
		mBackgroundColor[3] = a;
	}

	public float[] getBackgroundColor() {
		return mBackgroundColor;
	}

	public void registerAnimation(Animation3D animation) {
		mAnimations.add(animation);
	}

	/**
	 * Advances the animations playing at the start of the frame; one started by another's end
	 * moves from the next frame. The renderer calls it once per frame.
	 */
	public void updateAnimations(float deltaTime) {
		ArrayList<Animation3D> playing = new ArrayList<Animation3D>();
		for (int i = 0; i < mAnimations.size(); i++)
			if (mAnimations.get(i).isPlaying())
				playing.add(mAnimations.get(i));
		for (int i = 0; i < playing.size(); i++)
			playing.get(i).update(deltaTime);
	}

	/**
	 * Where serializeObjectsGeometries writes; the application's files directory unless set.
	 */
	public void setSerializationDirectory(File directory) {
		mSerializationDirectory = directory;
	}

	/**
	 * Writes the mesh of every object of the scene that has one to "geo_NAME_ser" (the object's
	 * name), the raw resource that BaseObject3D.readSerializedGeometry reads. The format, big
	 * endian as DataOutputStream writes it: vertices, normals, texture coordinates and colours,
	 * each as an int count then that many floats (count -1 for a missing array), then the indices
	 * as an int count and that many ints.
	 */
	public void serializeObjectsGeometries() {
		File dir = mSerializationDirectory;
		if (dir == null)
			dir = GlobalApplicationData.getInstance().getApplicationContext().getFilesDir();
		dir.mkdirs();
		serialize(mRoot, dir);
	}

	private void serialize(BaseObject3D object, File dir) {
		if (object.getVertices() != null) {
			File file = new File(dir, "geo_" + object.getName() + "_ser");
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				writeFloats(out, object.getVertices());
				writeFloats(out, object.getNormals());
				writeFloats(out, object.getTextureCoords());
				writeFloats(out, object.getColors());
				int[] indices = object.getIndices();
				out.writeInt(indices == null ? -1 : indices.length);
				if (indices != null)
					for (int index : indices)
						out.writeInt(index);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException("Could not write " + file, e);
			}
		}
		for (int i = 0; i < object.getNumChildren(); i++)
			serialize(object.getChildAt(i), dir);
	}

	private static void writeFloats(DataOutputStream out, float[] a) throws IOException {
		out.writeInt(a == null ? -1 : a.length);
		if (a != null)
			for (float f : a)
				out.writeFloat(f);
	}
}
