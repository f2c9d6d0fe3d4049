/*
 * Keeps one process-wide list of materials and decides on each update which ones stay. Callers
 * reset every count with invalidateAllMaterials, report each use through notifyMaterialUsed, then
 * call updateAllMaterials. That call runs add() on each used material and takes each unused one
 * off the list before calling its remove(). getInstance creates the instance lazily, with no
 * locking.
 */
package com.zalravia.papaya3D.materials;

import android.util.Log;

import java.util.ArrayList;

/**
 * Singleton
 *
 */
public class MaterialManager {

    private static MaterialManager instance = null;
    private ArrayList<AMaterial> mMaterialList;
    /**
     * When true, updateAllMaterials logs the list size and index on each pass and the final count.
     */
    private boolean DEBUG = false;

    private MaterialManager() {
        mMaterialList = new ArrayList<AMaterial>();
    }

    public static MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }

        return instance;
    }

    public void notifyMaterialUsed(AMaterial material) {
        if (material != null) {
            material.countUpRef();
        }
    }

    public void invalidateAllMaterials() {
        for (int i = 0; i < mMaterialList.size(); i++)
            mMaterialList.get(i).invalidate();
    }

    public void updateAllMaterials() {
        // The index moves on only when a material is kept, because remove(i) shifts the next entry
        // into slot i. With [A unused, B used], A is removed, B moves to index 0 and is visited
        // next.
        for (int i = 0; i < mMaterialList.size();) {
            if (DEBUG) {
                Log.d("Papaya3D"," > MaterialManager - updateAllMaterials(): list size = " + mMaterialList.size());
                Log.d("Papaya3D"," > MaterialManager - updateAllMaterials(): i = " + i);
            }

            AMaterial material = mMaterialList.get(i);
            if (material.isUsed()) {
                material.add();
                i++;
            } else {
                // Remove material from material manager
                mMaterialList.remove(i);
                // Remove material from OpenGL memory
                material.remove();
            }
        }
        if (DEBUG) Log.d("Papaya3D"," > MaterialManager - updateAllMaterials(): material count = " + mMaterialList.size());
    }

    /**
     * Every material has remove() called, used or not, before the list is emptied.
     */
    public void clear() {

        final int count = mMaterialList.size();
        for (int i = 0; i < count; i++) {
            mMaterialList.get(i).remove();
        }

        mMaterialList.clear();
    }

    /**
     * Linear search by exact name; returns the first match, or null when no material has that
     * name.
     */
    public AMaterial getMaterial(String materialName) {

        for (int i = 0; i < mMaterialList.size(); i++) {
            AMaterial material = mMaterialList.get(i);
            if(material.getMaterialName().equals(materialName)) {
                return material;
            }
        }
        return null;
    }

    /**
     * Package-private, and there is no duplicate check, so callers look the name up first as
     * MaterialFactory does.
     */
    void addMaterial(AMaterial material) {
        mMaterialList.add(material);
    }
}
