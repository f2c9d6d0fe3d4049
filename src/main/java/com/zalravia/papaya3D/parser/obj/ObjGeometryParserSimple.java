package com.zalravia.papaya3D.parser.obj;

import com.zalravia.papaya3D.BaseObject3D;

import java.io.File;

/**
 * Geometry-only parser that builds each object as an instance of the class given to the
 * constructor.
 */
public class ObjGeometryParserSimple extends ObjGeometryParserAbstract {

	private Class<? extends BaseObject3D> objClass;
	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 */
	public ObjGeometryParserSimple(int resourceId, Class<? extends BaseObject3D> objectClass) {
		super(resourceId);
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 */
	public ObjGeometryParserSimple(String fileOnSDCard,Class<? extends BaseObject3D> objectClass) {
		super(fileOnSDCard);
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 */
	public ObjGeometryParserSimple(File file, Class<? extends BaseObject3D> objectClass) {
		super(file);
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 */

	public ObjGeometryParserSimple(int resourceId, Class<? extends BaseObject3D> objectClass, boolean replace,
			String newObjName) {
		super(resourceId, replace, newObjName);
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass class to create when creating a new BaseObject3D
	 */

	public ObjGeometryParserSimple(String fileOnSDCard, Class<? extends BaseObject3D> objectClass, boolean replace,
			String newObjName) {
		super(fileOnSDCard, replace, newObjName);
		this.objClass = objectClass;
	}

	/**
	 * 
	 * @param objectClass  class to create when creating a new BaseObject3D
	 */

	public ObjGeometryParserSimple(File file, Class<? extends BaseObject3D> objectClass, boolean replace,
			String newObjName) {
		super(file, replace, newObjName);
		this.objClass = objectClass;
	}

	@Override
	protected BaseObject3D createNewCurrentObject3D(String objectName) {
		BaseObject3D object3D = null;
		try {
			// The class is instantiated reflectively through its public no-argument constructor,
			// so objectClass must be public, concrete and have one; otherwise the exception is
			// caught here.
			object3D = Class.forName(this.objClass.getName()).asSubclass(BaseObject3D.class).getConstructor()
					.newInstance();
			object3D.setName(objectName);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the stack trace is printed and null is returned, so callers must
			// handle a null object rather than expect an exception.
			object3D = null;
		}
		return object3D;
	}


	@Override
	protected void onParseTerminated(BaseObject3D root) {
		

	}


	@Override
	protected void addObjectToRootOrChild(BaseObject3D root,BaseObject3D obj) {
		root.addChild(obj);
		
	}

}
