/*
 * Unlit material that only picks its shader pair: the built-in simple_material vertex and fragment
 * raw resources by default, or the raw resource ids or shader source strings passed in, all handed
 * to AMaterial.
 */
package com.zalravia.papaya3D.materials;

import com.zalravia.papaya3D.R;

/**
 * Unlit: texture, vertex colours or the object's single colour.
 */
public class SimpleMaterial extends AMaterial {

	public SimpleMaterial() {
		super(R.raw.simple_material_vertex, R.raw.simple_material_fragment);
	}

	public SimpleMaterial(int vertexShaderRawId, int fragmentShaderRawId) {
		super(vertexShaderRawId, fragmentShaderRawId);
	}

	public SimpleMaterial(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
