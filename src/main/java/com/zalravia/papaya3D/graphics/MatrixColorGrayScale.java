package com.zalravia.papaya3D.graphics;

/**
 * 
 * MATRIX_GRAYSCALE
 * This is a color matrix setting fixed luma conversion parameters. Only Brightness and Contrast can be updated.
 * 
 */
public class MatrixColorGrayScale extends MatrixColorColorScale {

	/**
	 * The tint is set to the factory's cBlanc before locking; the color setters become no-ops only
	 * after mImmutableColor is set, so this order matters.
	 */
	public MatrixColorGrayScale() {
		super();
		this.matrixtype = MatrixColor5x5Factory.COLOR_MATRIX_COLOR_GRAYSCALE;
		
		float[] col = MatrixColor5x5Factory.cBlanc;
		
		r = col[0];
		g = col[1];
		b = col[2];
		a = 1.0f;

		update(true);

		mImmutableColor = true;
	}

}
