package com.zalravia.papaya3D.materials;

import com.zalravia.papaya3D.R;

/**
 * Lit per vertex, with the diffuse texture of slot 0 or the single colour.
 */
public class GouraudMaterial extends AAdvancedMaterial {

	public GouraudMaterial() {
		super(R.raw.gouraud_material_vertex, R.raw.gouraud_material_fragment);
	}
}
