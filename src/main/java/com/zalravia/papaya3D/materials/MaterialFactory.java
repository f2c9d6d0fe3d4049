/*
 * Returns the material registered in MaterialManager under a name or, when there is none, creates
 * one of the given class through its public no-argument constructor, names it and registers it.
 * Later calls with the same name get the same instance back.
 */
package com.zalravia.papaya3D.materials;

public class MaterialFactory {

    private static final String BASE_NAME = "no_name_specified";
    private static int count = 0;


    public static AMaterial createMaterial(String name, Class<? extends AMaterial> materialClass) {

        MaterialManager manager = MaterialManager.getInstance();
        // A null name becomes the base name plus a counter, so the first two unnamed calls get
        // suffixes 0 and 1.
        name = name != null ? name : BASE_NAME + (count++);

        AMaterial material = manager.getMaterial(name);

        if (material == null) {

            try {
                // If construction by reflection throws, the trace is printed and null is returned.
                material = (AMaterial) Class.forName(materialClass.getName()).getConstructor().newInstance();
                material.setMaterialName(name);
                manager.addMaterial(material);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return material;
    }
}
