/*
 * SimpleMaterial variant that pairs the simple vertex shader resource with the alpha fragment
 * shader resource, or uses caller-given shader strings.
 */
package com.zalravia.papaya3D.materials;

import com.zalravia.papaya3D.R;

public class SimpleAlphaMaterial extends SimpleMaterial {

    public SimpleAlphaMaterial() {
        super(R.raw.simple_material_vertex, R.raw.simple_alpha_material_fragment);
    }

    public SimpleAlphaMaterial(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
