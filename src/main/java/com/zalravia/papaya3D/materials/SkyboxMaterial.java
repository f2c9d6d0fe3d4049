/*
 * Material built from the skybox vertex and fragment shader resources, with no other setup.
 */
package com.zalravia.papaya3D.materials;

import com.zalravia.papaya3D.R;

public class SkyboxMaterial extends AMaterial {

    public SkyboxMaterial() {
        super(R.raw.skybox_material_vertex, R.raw.skybox_material_fragment);
    }
}
