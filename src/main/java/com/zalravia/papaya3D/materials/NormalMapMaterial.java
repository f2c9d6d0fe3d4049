package com.zalravia.papaya3D.materials;

/**
 * Lit per pixel with a normal map: slot 0 diffuse, slot 1 normal map, slot 3 alpha (TextureType).
 */
public class NormalMapMaterial extends AAdvancedMaterial {

	public NormalMapMaterial(int vertexShaderRawId, int fragmentShaderRawId) {
		super(vertexShaderRawId, fragmentShaderRawId);
	}

	public NormalMapMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
