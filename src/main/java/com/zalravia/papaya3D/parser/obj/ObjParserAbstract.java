package com.zalravia.papaya3D.parser.obj;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.materials.AMaterial;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Reads an OBJ file like ObjGeometryParserAbstract and gives each object the material of its
 * usemtl line, made by createMaterialForObject. The kind of material suited to it is read from the
 * mtllib file (a raw resource named after it, e.g. clock.mtl -> clock_mtl, or the file beside the
 * OBJ): illum 0 SIMPLE, illum 1 GOURAUD, illum 2 and above PHONG, a bump map NORMAL_MAP; GOURAUD
 * when it says nothing. With replace, materials are named newMaterialName (meant for files with
 * one material).
 */
public abstract class ObjParserAbstract extends ObjGeometryParserAbstract {

	public enum PreferedMaterial {
		SIMPLE, GOURAUD, PHONG, NORMAL_MAP
	}

	private boolean mReplaceMaterial;
	private String mNewMaterialName;
	private final HashMap<String, PreferedMaterial> mMaterialKinds = new HashMap<String, PreferedMaterial>();

	public ObjParserAbstract(int resourceId) {
		super(resourceId);
	}

	public ObjParserAbstract(String fileOnSDCard) {
		super(fileOnSDCard);
	}

	public ObjParserAbstract(File file) {
		super(file);
	}

	public ObjParserAbstract(int resourceId, boolean replace, String newObjName, String newMaterialName) {
		super(resourceId, replace, newObjName);
		mReplaceMaterial = replace;
		mNewMaterialName = newMaterialName;
	}

	public ObjParserAbstract(String fileOnSDCard, boolean replace, String newObjName, String newMaterialName) {
		super(fileOnSDCard, replace, newObjName);
		mReplaceMaterial = replace;
		mNewMaterialName = newMaterialName;
	}

	public ObjParserAbstract(File file, boolean replace, String newObjName, String newMaterialName) {
		super(file, replace, newObjName);
		mReplaceMaterial = replace;
		mNewMaterialName = newMaterialName;
	}

	protected abstract AMaterial createMaterialForObject(PreferedMaterial materialType, String objectName,
			String materialName);

	protected abstract void afterObjectCreatedWithMaterial(String objectName, BaseObject3D obj, AMaterial mat);

	/**
	 * An unreadable material file only leaves the kinds unknown.
	 */
	@Override
	protected void onMaterialLibrary(String fileName) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(openFile(fileName)));
			String line, current = null;
			while ((line = reader.readLine()) != null) {
				StringTokenizer parts = new StringTokenizer(line.trim(), " \t");
				if (!parts.hasMoreTokens())
					continue;
				String key = parts.nextToken();
				if (key.equals("newmtl") && parts.hasMoreTokens()) {
					current = parts.nextToken();
					mMaterialKinds.put(current, PreferedMaterial.GOURAUD);
				} else if (current != null && key.equals("illum") && parts.hasMoreTokens()
						&& mMaterialKinds.get(current) != PreferedMaterial.NORMAL_MAP) {
					int illum = Integer.parseInt(parts.nextToken());
					mMaterialKinds.put(current, illum == 0 ? PreferedMaterial.SIMPLE
							: illum == 1 ? PreferedMaterial.GOURAUD : PreferedMaterial.PHONG);
				} else if (current != null && (key.equalsIgnoreCase("map_bump") || key.equals("bump"))) {
					mMaterialKinds.put(current, PreferedMaterial.NORMAL_MAP);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUseMaterial(BaseObject3D current, String materialName) {
		if (current == null)
			return;
		PreferedMaterial kind = mMaterialKinds.get(materialName);
		String name = mReplaceMaterial && mNewMaterialName != null ? mNewMaterialName : materialName;
		AMaterial material = createMaterialForObject(kind != null ? kind : PreferedMaterial.GOURAUD,
				current.getName(), name);
		current.setMaterial(material);
		afterObjectCreatedWithMaterial(current.getName(), current, material);
	}
}
