package com.zalravia.papaya3D;

import android.content.Context;
import android.graphics.Color;
import android.opengl.Matrix;

import com.zalravia.papaya3D.lights.ALight;
import com.zalravia.papaya3D.materials.AMaterial;
import com.zalravia.papaya3D.math.Vector3;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A node of the scene graph and its mesh. The transform (position, rotation, scale) is local: a
 * child is placed in its parent's space, so it follows every move of its parents.
 */
public class BaseObject3D extends ATransformable3D {

	protected AMaterial mMaterial;

	private String mName;
	private BaseObject3D mParent;
	private final ArrayList<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	private final ArrayList<ALight> mLights = new ArrayList<ALight>();

	/** Rotation about X, Y and Z in degrees. */
	private float mRotX, mRotY, mRotZ;
	private float mScaleX = 1, mScaleY = 1, mScaleZ = 1;

	/** RGBA, 0..1; used when the material is in single colour mode. */
	private final float[] mColor = { 1, 1, 1, 1 };
	private boolean mDoubleSided;
	private boolean mTransparentPreserveDepthBuffer;

	private float[] mVertices;
	private float[] mNormals;
	private float[] mTextureCoords;
	private float[] mColors;
	private int[] mIndices;

	public BaseObject3D() {
	}

	public BaseObject3D(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * A node has one parent: a child that already has one is moved here.
	 */
	public void addChild(BaseObject3D child) {
		if (child.mParent != null)
			child.mParent.removeChild(child);
		child.mParent = this;
		mChildren.add(child);
	}

	public void removeChild(BaseObject3D child) {
		if (mChildren.remove(child))
			child.mParent = null;
	}

	public int getNumChildren() {
		return mChildren.size();
	}

	public BaseObject3D getChildAt(int index) {
		return mChildren.get(index);
	}

	public BaseObject3D getParent() {
		return mParent;
	}

	/**
	 * Angles in degrees, each turning clockwise when seen from the positive end of its axis (for
	 * example a positive Z angle turns +Y towards +X, as a clock hand seen from the camera). They
	 * are applied Z first, then Y, then X.
	 */
	public void setRotation(float x, float y, float z) {
		mRotX = x;
		mRotY = y;
		mRotZ = z;
	}

	public void setRotY(float degrees) {
		mRotY = degrees;
	}

	public void setRotZ(float degrees) {
		mRotZ = degrees;
	}

	public void setScale(float scale) {
		setScale(scale, scale, scale);
	}

	public void setScale(float x, float y, float z) {
		mScaleX = x;
		mScaleY = y;
		mScaleZ = z;
	}

	/**
	 * This object's matrix in its parent's space: translate, rotate, then scale.
	 */
	public void getLocalMatrix(float[] m) {
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, mPosition.x, mPosition.y, mPosition.z);
		Matrix.rotateM(m, 0, -mRotX, 1, 0, 0);
		Matrix.rotateM(m, 0, -mRotY, 0, 1, 0);
		Matrix.rotateM(m, 0, -mRotZ, 0, 0, 1);
		Matrix.scaleM(m, 0, mScaleX, mScaleY, mScaleZ);
	}

	/**
	 * The model matrix in world space: the parents' matrices times this object's own.
	 */
	public float[] getWorldMatrix() {
		float[] m = new float[16];
		getLocalMatrix(m);
		if (mParent != null) {
			float[] world = new float[16];
			Matrix.multiplyMM(world, 0, mParent.getWorldMatrix(), 0, m, 0);
			return world;
		}
		return m;
	}

	public void setMaterial(AMaterial material) {
		mMaterial = material;
	}

	public AMaterial getMaterial() {
		return mMaterial;
	}

	public void setColor(Vector3 color) {
		mColor[0] = color.x;
		mColor[1] = color.y;
		mColor[2] = color.z;
		mColor[3] = 1;
	}

	public void setColor(int argb) {
		mColor[0] = Color.red(argb) / 255f;
		mColor[1] = Color.green(argb) / 255f;
		mColor[2] = Color.blue(argb) / 255f;
		mColor[3] = Color.alpha(argb) / 255f;
	}

	public float[] getColor() {
		return mColor;
	}

	public void setDoubleSided(boolean doubleSided) {
		mDoubleSided = doubleSided;
	}

	public boolean isDoubleSided() {
		return mDoubleSided;
	}

	/**
	 * Blended, and drawn after the opaque objects without writing depth, so it hides nothing drawn
	 * later.
	 */
	public void setTransparentPreserveDepthBuffer(boolean transparent) {
		mTransparentPreserveDepthBuffer = transparent;
	}

	public boolean isTransparentPreserveDepthBuffer() {
		return mTransparentPreserveDepthBuffer;
	}

	/**
	 * Lights this object and every object below it now; children added later do not get it.
	 */
	public void addLight(ALight light) {
		addLightParentOnly(light);
		for (int i = 0; i < mChildren.size(); i++)
			mChildren.get(i).addLight(light);
	}

	public void addLightParentOnly(ALight light) {
		if (!mLights.contains(light))
			mLights.add(light);
	}

	public void clearLights() {
		mLights.clear();
	}

	public ArrayList<ALight> getLights() {
		return mLights;
	}

	/**
	 * The mesh: xyz per vertex, xyz normals, uv pairs, rgba colours, three indices per triangle.
	 * Texture coordinates and colours may be null.
	 */
	public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mVertices = vertices;
		mNormals = normals;
		mTextureCoords = textureCoords;
		mColors = colors;
		mIndices = indices;
	}

	public float[] getVertices() {
		return mVertices;
	}

	public float[] getNormals() {
		return mNormals;
	}

	public float[] getTextureCoords() {
		return mTextureCoords;
	}

	public float[] getColors() {
		return mColors;
	}

	public int[] getIndices() {
		return mIndices;
	}

	/**
	 * Reads a mesh from a raw resource in the format that PapayaScene.serializeObjectsGeometries
	 * writes.
	 */
	public void readSerializedGeometry(int rawResId) throws IOException {
		Context context = GlobalApplicationData.getInstance().getApplicationContext();
		InputStream is = context.getResources().openRawResource(rawResId);
		DataInputStream in = new DataInputStream(new BufferedInputStream(is));
		try {
			float[] vertices = readFloats(in);
			float[] normals = readFloats(in);
			float[] textureCoords = readFloats(in);
			float[] colors = readFloats(in);
			int n = in.readInt();
			int[] indices = null;
			if (n >= 0) {
				indices = new int[n];
				for (int i = 0; i < n; i++)
					indices[i] = in.readInt();
			}
			setData(vertices, normals, textureCoords, colors, indices);
		} finally {
			in.close();
		}
	}

	private static float[] readFloats(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		float[] a = new float[n];
		for (int i = 0; i < n; i++)
			a[i] = in.readFloat();
		return a;
	}

	/**
	 * Drops the mesh and lights of this object and of everything below it.
	 */
	public void destroy() {
		mVertices = null;
		mNormals = null;
		mTextureCoords = null;
		mColors = null;
		mIndices = null;
		mLights.clear();
		for (int i = 0; i < mChildren.size(); i++)
			mChildren.get(i).destroy();
	}
}
