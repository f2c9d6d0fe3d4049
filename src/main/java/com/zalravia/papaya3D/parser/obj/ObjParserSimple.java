package com.zalravia.papaya3D.parser.obj;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.materials.AMaterial;
import com.zalravia.papaya3D.materials.MaterialFactory;

import java.io.File;

/**
 * Basic implementation of ObjParserAbstract Override createMaterialForObject to support different material than the default
 * 
 *
 */
public class ObjParserSimple extends ObjParserAbstract {

	/**
	 * Both classes are stored as given and only used later, when the parser creates materials and
	 * objects.
	 */
	private Class<? extends AMaterial> matClass;
	private Class<? extends BaseObject3D> objClass;

	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 * @param materialClass  class to create when creating a new material
	 */
	public ObjParserSimple(int resourceId, Class<? extends BaseObject3D> objectClass,
			Class<? extends AMaterial> materialClass) {
		super(resourceId);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 * @param materialClass  class to create when creating a new material
	 */
	public ObjParserSimple(String fileOnSDCard, Class<? extends BaseObject3D> objectClass,
			Class<? extends AMaterial> materialClass) {
		super(fileOnSDCard);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 * @param materialClass class to create when creating a new material
	 */
	public ObjParserSimple(File file, Class<? extends BaseObject3D> objectClass, Class<? extends AMaterial> materialClass) {
		super(file);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 * @param materialClass  class to create when creating a new material
	 */

	public ObjParserSimple(int resourceId, Class<? extends BaseObject3D> objectClass, Class<? extends AMaterial> materialClass,
			boolean replace, String newObjName, String newMaterialName) {
		super(resourceId, replace, newObjName, newMaterialName);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 * @param materialClass  class to create when creating a new material
	 */

	public ObjParserSimple(String fileOnSDCard, Class<? extends BaseObject3D> objectClass,
			Class<? extends AMaterial> materialClass, boolean replace, String newObjName, String newMaterialName) {
		super(fileOnSDCard, replace, newObjName, newMaterialName);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 * @param materialClass class to create when creating a new material
	 */

	public ObjParserSimple(File file, Class<? extends BaseObject3D> objectClass, Class<? extends AMaterial> materialClass,
			boolean replace, String newObjName, String newMaterialName) {
		super(file, replace, newObjName, newMaterialName);
		this.matClass = materialClass;
		this.objClass = objectClass;
	}

	@Override
	protected AMaterial createMaterialForObject(PreferedMaterial materialType, String objectName, String materialName) {
	
		// Every material is made from matClass via the factory; the preferred material type and
		// object name are ignored.
		return MaterialFactory.createMaterial(materialName, matClass);
		
	}

	@Override
	protected BaseObject3D createNewCurrentObject3D(String objectName) {
		BaseObject3D object3D = null;
		try {
			// Reflection needs a public no-argument constructor on objectClass; a missing one, or
			// an abstract or inaccessible class, lands in the catch below.
			object3D = Class.forName(this.objClass.getName()).asSubclass(BaseObject3D.class).getConstructor()
					.newInstance();
			object3D.setName(objectName);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure yields null after printing the stack trace, so the caller must cope with a
			// missing object instead of an exception.
			object3D = null;
		}
		return object3D;
	}

	@Override
	protected void afterObjectCreatedWithMaterial(String objectName,BaseObject3D obj, AMaterial mat) {
	}

	@Override
	protected void onParseTerminated(BaseObject3D root) {
		

	}


	@Override
	protected void addObjectToRootOrChild(BaseObject3D root,BaseObject3D obj) {
		root.addChild(obj);
		
	}

}
