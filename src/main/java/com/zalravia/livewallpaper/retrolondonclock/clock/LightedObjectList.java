/*
 * Keeps an ordered list of scene objects so one light can be attached to all of them in a single
 * call. addLight only reaches objects added before it, and clean empties the list for reuse.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.lights.ALight;

import java.util.ArrayList;

public class LightedObjectList {

	private ArrayList<BaseObject3D> mList = new ArrayList<BaseObject3D> ();

	public LightedObjectList() {

	}

	public void addObject(final BaseObject3D object) {

		mList.add(object);
	}

	public void addLight(final ALight light, final boolean recursiveMode) {

		if (light != null) {

			int n = mList.size();
			for (int i = 0; i < n; i++) {

				// Recursive mode calls addLight on each object and the other mode calls
				// addLightParentOnly; a null light is skipped entirely.
				if (recursiveMode) {
					mList.get(i).addLight(light);
				}
				else {
					mList.get(i).addLightParentOnly(light);

				}
			}
		}
	}

	public void clean() {

		if (mList != null) {
			mList.clear();
		}
	}
	
	@Override
	public String toString() {
		
		String s = "";
		
		for (int i = 0; i < mList.size(); i++) {
			// An object without a material prints "null" in place of a material name.
			s = s + mList.get(i).getName() + " --- " + (mList.get(i).getMaterial() == null ? null : mList.get(i).getMaterial().getMaterialName()) + "\n";
		}
		
		return s;
		
	}

}
