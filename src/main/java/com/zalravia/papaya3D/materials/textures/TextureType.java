/*
 * Integer codes for the texture roles of a material, numbered from 0, with TYPES_COUNT holding the
 * number of codes, six.
 */
package com.zalravia.papaya3D.materials.textures;

/** List of material texture types */
public class TextureType {
    public static final int DIFFUSE = 0;
    public static final int NORMAL = 1;
    public static final int SPECULAR = 2;
    public static final int ALPHA = 3;
    public static final int CUBE_MAP = 4;
    public static final int SPHERE_MAP = 5;
    public static final int TYPES_COUNT = 6;
}
