/*
 * Caches 3D objects by name in one shared instance and counts how often each is handed out, so
 * loaded geometry is reused instead of rebuilt. Every lookup that finds an entry raises its count.
 * Counts start at one and removeUnusedObjects destroys only entries at zero, so an entry can be
 * removed only after resetCountReferences and before it is fetched again.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import com.zalravia.papaya3D.BaseObject3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectManager {

	public static class DataContainer {
		public BaseObject3D object;
		/**
		 * Starts at one for the caller that created or added the object, and only
		 * resetCountReferences sets it back to zero.
		 */
		public int referenceCount;
		
		public DataContainer(BaseObject3D object){
			this.object = object;
			this.referenceCount = 1;
		}
	}

	private static ObjectManager instance=null;
	private HashMap<String, DataContainer> mObjects;
	private static final boolean IS_DEBUG_MODE = BuildConfig.DEBUG;
	private static final String DEBUG_TAG = ObjectManager.class.getSimpleName();
	
	/**
	 * Created on the first call and kept in a static field from then on.
	 */
	public static ObjectManager getInstance(){
		if(instance==null){instance=new ObjectManager();}
		return instance;
	}

	private ObjectManager() { 
		mObjects = new HashMap<String, DataContainer>();
	}

	public BaseObject3D getBackground(String objectName){
		BaseObject3D object = null;

		// Returns null when no entry has this name; a found object has its lights cleared before
		// it is reused.
		DataContainer data = mObjects.get(objectName);
		if (data!=null) {
			data.referenceCount++;
			object = data.object;
			object.clearLights();
		}

		return object;
	}

	
	public void addBackground(BaseObject3D background){
		if(background!=null){
			DataContainer data = new DataContainer(background);
			// An entry with the same name is replaced, and the earlier object is dropped without
			// destroy being called and without its count.
			mObjects.put(background.getName(), data);
		}
	}	
	
	public BaseObject3D getSnowflakes(String objectName){
		BaseObject3D object = null;

		DataContainer data = mObjects.get(objectName);
		if (data!=null) {
			data.referenceCount++;
			object = data.object;
			object.clearLights();
		}

		return object;
	}

	
	public void addSnowflakes(BaseObject3D snowflakes){
		if(snowflakes!=null){
			DataContainer data = new DataContainer(snowflakes);
			mObjects.put(snowflakes.getName(), data);
		}
	}
	
	
	public BaseObject3D getObjectFromName(Class<? extends BaseObject3D> objectClass, 
			                              String objectName, int geometryId){
		BaseObject3D object = null;

		DataContainer data = mObjects.get(objectName);
		if (data!=null) {
			data.referenceCount++;
			object = data.object;
			// A reused object is moved back to the origin and stripped of lights before it is
			// returned.
			object.setPosition(0, 0, 0);
			object.clearLights();
		}
		else {
			
			try {
				// Builds the object by reflection through its public no-argument constructor. On
				// any exception the stack trace is printed and the object is not cached. The
				// caller then gets null, or a named object whose geometry failed to load.
				object = (BaseObject3D) Class.forName(objectClass.getName()).getConstructor().newInstance();
				object.setName(objectName);
				object.readSerializedGeometry(geometryId);
				data    = new DataContainer(object);
				mObjects.put(objectName, data);
			}catch(Exception e){e.printStackTrace();}
		}

		return object;
	}
	
	/**
	 * Destroys and removes every object whose reference count is zero.
	 */
	public void removeUnusedObjects(){
		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its entry set would throw ConcurrentModificationException.
		ArrayList<String> removelist = new ArrayList<String>();
		Iterator<Map.Entry<String, DataContainer>> iterator = mObjects.entrySet().iterator();
		Map.Entry<String, DataContainer> tmpEntry;
		while (iterator.hasNext()) {
			tmpEntry = iterator.next();
			if(tmpEntry.getValue().referenceCount==0){
				removelist.add(tmpEntry.getKey());
			}
		}

		for(int i=0;i<removelist.size();i++){
			String key = removelist.get(i);
			DataContainer data = mObjects.remove(key);
			if(data != null) data.object.destroy();
		}
	}
	
	public void resetCountReferences(){

		Iterator<DataContainer> iterator = mObjects.values().iterator();
		while(iterator.hasNext()){iterator.next().referenceCount=0;}

	}
	
	/**
	 * Empties the cache without calling destroy on the objects; the instance itself stays.
	 */
	public void clear(){
		mObjects.clear();
	}

}
