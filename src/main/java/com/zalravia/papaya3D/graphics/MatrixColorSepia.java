package com.zalravia.papaya3D.graphics;

/**
 * 
 * MATRIX_SEPIA
 * This is a color matrix setting fixed parameters. 
 * 
 */
public class MatrixColorSepia extends MatrixColorColorScale {

	/**
	 * The tint comes from the factory's cSepia2 and is locked after the first build, so the blend
	 * color setters have no effect; contrast and brightness remain adjustable.
	 */
	public MatrixColorSepia() {
		super();
		this.matrixtype = MatrixColor5x5Factory.COLOR_MATRIX_COLOR_SEPIA;
		
		float[] col = MatrixColor5x5Factory.cSepia2;
		
		r = col[0];
		g = col[1];
		b = col[2];
		a = 1.0f;

		update(true);

		mImmutableColor = true;
	}
}
