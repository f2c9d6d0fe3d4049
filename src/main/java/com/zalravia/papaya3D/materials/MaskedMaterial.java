/*
 * Material that passes the masked raw vertex and fragment shader resources to its base, or
 * caller-given shader strings.
 */
package com.zalravia.papaya3D.materials;

import com.zalravia.papaya3D.R;

public class MaskedMaterial extends AAdvancedMaterial {

    public MaskedMaterial() {
        super(R.raw.masked_material_vertex, R.raw.masked_material_fragment);
    }

    public MaskedMaterial(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
