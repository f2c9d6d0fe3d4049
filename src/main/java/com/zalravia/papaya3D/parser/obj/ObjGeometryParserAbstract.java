package com.zalravia.papaya3D.parser.obj;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.parser.obj.ObjParserTokens.RexObjTokens;
import com.zalravia.papaya3D.renderer.GlobalApplicationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Reads the geometry of an OBJ file (v, vt, vn, f, o, g) from a raw resource, a path (relative
 * ones under external storage) or a File. Each o or g line starts an object made by
 * createNewCurrentObject3D; faces with more than three corners are split into triangles. The file
 * is read by the first getObject(), once the subclass is fully constructed. A file with one object
 * gives that object itself; with several, a BaseObject3D holding them (addObjectToRootOrChild).
 * With replace, the object returned is renamed newObjName.
 */
public abstract class ObjGeometryParserAbstract {

	private int mResourceId;
	private File mFile;
	private boolean mReplace;
	private String mNewObjName;
	private BaseObject3D mResult;
	private boolean mParsed;

	/** Every v, vt and vn of the file, since face indices count across objects. */
	private final ArrayList<float[]> mPositions = new ArrayList<float[]>();
	private final ArrayList<float[]> mUvs = new ArrayList<float[]>();
	private final ArrayList<float[]> mNormals = new ArrayList<float[]>();

	/** The objects read, the one being read and its vertices: one per distinct v/vt/vn corner. */
	private final ArrayList<BaseObject3D> mObjects = new ArrayList<BaseObject3D>();
	private BaseObject3D mCurrent;
	private HashMap<String, Integer> mCorners;
	private ArrayList<int[]> mCornerList;
	private ArrayList<Integer> mIndices;

	public ObjGeometryParserAbstract(int resourceId) {
		mResourceId = resourceId;
	}

	public ObjGeometryParserAbstract(String fileOnSDCard) {
		this(new File(fileOnSDCard).isAbsolute() ? new File(fileOnSDCard)
				: new File(Environment.getExternalStorageDirectory(), fileOnSDCard));
	}

	public ObjGeometryParserAbstract(File file) {
		mFile = file;
	}

	public ObjGeometryParserAbstract(int resourceId, boolean replace, String newObjName) {
		this(resourceId);
		mReplace = replace;
		mNewObjName = newObjName;
	}

	public ObjGeometryParserAbstract(String fileOnSDCard, boolean replace, String newObjName) {
		this(fileOnSDCard);
		mReplace = replace;
		mNewObjName = newObjName;
	}

	public ObjGeometryParserAbstract(File file, boolean replace, String newObjName) {
		this(file);
		mReplace = replace;
		mNewObjName = newObjName;
	}

	protected abstract BaseObject3D createNewCurrentObject3D(String objectName);

	protected abstract void onParseTerminated(BaseObject3D root);

	protected abstract void addObjectToRootOrChild(BaseObject3D root, BaseObject3D obj);

	/**
	 * Reads the file on the first call; null if it cannot be read or the raw resource is missing.
	 */
	public BaseObject3D getObject() {
		if (!mParsed) {
			mParsed = true;
			try {
				mResult = parse();
			} catch (IOException | Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return mResult;
	}

	protected InputStream openFile(String name) throws IOException {
		if (mFile != null)
			return new FileInputStream(name == null ? mFile : new File(mFile.getParentFile(), name));
		Context context = GlobalApplicationData.getInstance().getApplicationContext();
		int id = mResourceId;
		if (name != null) {
			// a raw resource is named after the file, e.g. clock.mtl -> clock_mtl
			String entry = name.toLowerCase().replace('.', '_');
			id = context.getResources().getIdentifier(entry, "raw", context.getPackageName());
		}
		return context.getResources().openRawResource(id);
	}

	/** Called for mtllib lines. */
	protected void onMaterialLibrary(String fileName) {
	}

	/** Called for usemtl lines, with the object being read. */
	protected void onUseMaterial(BaseObject3D current, String materialName) {
	}

	private BaseObject3D parse() throws IOException {
		ObjParserTokens tokens = new ObjParserTokens();
		BufferedReader reader = new BufferedReader(new InputStreamReader(openFile(null)));
		String line;
		while ((line = reader.readLine()) != null) {
			StringTokenizer parts = new StringTokenizer(line.trim(), " \t");
			if (!parts.hasMoreTokens())
				continue;
			RexObjTokens token = tokens.getToken(parts.nextToken());
			switch (token) {
			case VERTEX:
				mPositions.add(readFloats(parts, 3));
				break;
			case TEXCOORD:
				mUvs.add(readFloats(parts, 2));
				break;
			case NORMAL:
				mNormals.add(readFloats(parts, 3));
				break;
			case OBJECT:
			case GROUP:
				finishObject();
				startObject(parts.hasMoreTokens() ? parts.nextToken() : "");
				break;
			case FACE:
				if (mCorners == null)
					startObject("default");
				int[] face = new int[parts.countTokens()];
				for (int i = 0; i < face.length; i++)
					face[i] = corner(parts.nextToken());
				for (int i = 1; i + 1 < face.length; i++) {
					mIndices.add(face[0]);
					mIndices.add(face[i]);
					mIndices.add(face[i + 1]);
				}
				break;
			case MATERIAL_LIB:
				if (parts.hasMoreTokens())
					onMaterialLibrary(parts.nextToken());
				break;
			case USE_MATERIAL:
				if (mCorners == null)
					startObject("default");
				onUseMaterial(mCurrent, parts.hasMoreTokens() ? parts.nextToken() : "");
				break;
			default:
				break;
			}
		}
		reader.close();
		finishObject();

		BaseObject3D result;
		if (mObjects.size() == 1) {
			result = mObjects.get(0);
		} else {
			result = new BaseObject3D();
			for (BaseObject3D obj : mObjects)
				addObjectToRootOrChild(result, obj);
		}
		if (mReplace)
			result.setName(mNewObjName);
		onParseTerminated(result);
		return result;
	}

	private static float[] readFloats(StringTokenizer parts, int n) {
		float[] values = new float[n];
		for (int i = 0; i < n && parts.hasMoreTokens(); i++)
			values[i] = Float.parseFloat(parts.nextToken());
		return values;
	}

	private void startObject(String name) {
		mCurrent = createNewCurrentObject3D(name);
		mCorners = new HashMap<String, Integer>();
		mCornerList = new ArrayList<int[]>();
		mIndices = new ArrayList<Integer>();
	}

	/**
	 * The object's vertex index for a face corner "v", "v/vt", "v//vn" or "v/vt/vn" (1-based, or
	 * negative counting back from the last one read).
	 */
	private int corner(String spec) {
		Integer index = mCorners.get(spec);
		if (index == null) {
			String[] f = spec.split("/", -1);
			int[] c = { -1, -1, -1 };
			int[] sizes = { mPositions.size(), mUvs.size(), mNormals.size() };
			for (int i = 0; i < 3 && i < f.length; i++) {
				if (f[i].length() > 0) {
					int n = Integer.parseInt(f[i]);
					c[i] = n < 0 ? sizes[i] + n : n - 1;
				}
			}
			index = mCornerList.size();
			mCornerList.add(c);
			mCorners.put(spec, index);
		}
		return index;
	}

	/**
	 * Gives the object read its mesh; an object without faces (or that could not be made) is left
	 * out.
	 */
	private void finishObject() {
		if (mCorners == null)
			return;
		mCorners = null;
		if (mCurrent == null || mIndices.isEmpty())
			return;
		int n = mCornerList.size();
		boolean hasUvs = n > 0, hasNormals = n > 0;
		for (int[] c : mCornerList) {
			hasUvs &= c[1] >= 0;
			hasNormals &= c[2] >= 0;
		}
		float[] vertices = new float[3 * n];
		float[] normals = hasNormals ? new float[3 * n] : null;
		float[] uvs = hasUvs ? new float[2 * n] : null;
		for (int i = 0; i < n; i++) {
			int[] c = mCornerList.get(i);
			System.arraycopy(mPositions.get(c[0]), 0, vertices, 3 * i, 3);
			if (hasUvs)
				System.arraycopy(mUvs.get(c[1]), 0, uvs, 2 * i, 2);
			if (hasNormals)
				System.arraycopy(mNormals.get(c[2]), 0, normals, 3 * i, 3);
		}
		int[] indices = new int[mIndices.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = mIndices.get(i);
		mCurrent.setData(vertices, normals, uvs, null, indices);
		mObjects.add(mCurrent);
	}
}
