/*
 * Builds MatrixColor5x5 colour filters: luma tinted by a colour, with optional contrast and
 * brightness. Every grayscale, sepia and colour-scale variant delegates to colorScale. colorScale
 * reads luma weights from getLumaFromGrayscaleConvention and writes one weighted luma row per
 * output channel. The Parameterizable methods just return new instances of the parameterizable
 * matrix types.
 */
package com.zalravia.papaya3D.graphics;

public class MatrixColor5x5Factory {
	public final static int COLOR_MATRIX_FIXED = 0;
	public final static int COLOR_MATRIX_COLOR_COLORSCALE = 1;
	public final static int COLOR_MATRIX_COLOR_SEPIA = 2;
	public final static int COLOR_MATRIX_COLOR_GRAYSCALE = 3;
	public final static int COLOR_MATRIX_COLOR_MUTABLE = 4;

	public static final int LUMA_R = 0;
	public static final int LUMA_G = 1;
	public static final int LUMA_B = 2;
	
	public static final int GRAYSCALE_BT601 = 0;
	public static final int GRAYSCALE_BT709 = 1;
	public static final int GRAYSCALE_AVERAGE = 3;
	
	/**
	 * colorScale reads only the first three entries of these tints; the fourth is ignored because
	 * the alpha row always passes alpha through unchanged.
	 */
	public static final float cBlanc[] = {1, 1, 1, 1};
	public static final float cSepia[] = {0.4392f, 0.2588f, 0.0784f, 1};
	public static final float cSepia2[] = {0.549f, 0.4745f, 0.4274f, 1};
	public static final float cVertAmande[] = {0.749f, 0.7608f, 0.6549f, 1};
	
	private MatrixColor5x5Factory(){
		
	}
	
	//Luma weights of the R, G and B components for the given grayscale convention
	public static void getLumaFromGrayscaleConvention (int rgbgrayscaletype, float[] lumavec4)
	{
	// Only indices 0 to 2 are written, so the caller's array needs at least three entries.
	switch (rgbgrayscaletype)
	{
	case GRAYSCALE_BT601:
		lumavec4[LUMA_R] = 0.299f; lumavec4[LUMA_G] = 0.587f; lumavec4[LUMA_B] = 0.114f;
		break;
	case GRAYSCALE_BT709:
		lumavec4[LUMA_R] = 0.2126f; lumavec4[LUMA_G] = 0.7152f; lumavec4[LUMA_B] = 0.0722f;
		break;
	case GRAYSCALE_AVERAGE:
		lumavec4[LUMA_R] = 0.333f;lumavec4[LUMA_G] = 0.334f;lumavec4[LUMA_B] = 0.333f;
		break;
	// Any unknown convention, including 2, falls back to the BT601 weights.
	default:
		lumavec4[LUMA_R] = 0.299f; lumavec4[LUMA_G] = 0.587f; lumavec4[LUMA_B] = 0.114f;
	}
	}
	
	//Converts to luma, tints the result with the given color scale,<br/>
	//then applies contrast and brightness through the translation column.
	public static MatrixColor5x5 colorScale (int rgbgrayscaletype, float[] color, float contrast, float brightness)
	{
	float Lum_Vect[] = new float[3];
	// With contrast 0.5 and brightness 0, c is 1.5 and t is -0.25, so a 0.5 gray under a white
	// tint maps to 0.5*1.5-0.25 = 0.5. The midpoint stays fixed while other levels spread away
	// from it.
	float c = 1.0f + contrast;
	float t = (-contrast / 2.0f ) + brightness;
	
	float r = color[0];
	float g = color[1];
	float b = color[2];
	
	getLumaFromGrayscaleConvention (rgbgrayscaletype, Lum_Vect);
	
	// Each R, G, B row is the same luma weights scaled by one tint component and c, so every
	// output channel is a tinted copy of the luma. The identical offset t adds brightness equally
	// to all three channels.
	return new MatrixColor5x5(
	Lum_Vect[0] * c * r, Lum_Vect[1] * c * r, Lum_Vect[2] * c * r, 0, t,
	Lum_Vect[0] * c * g, Lum_Vect[1] * c * g, Lum_Vect[2] * c * g, 0, t,
	Lum_Vect[0] * c * b, Lum_Vect[1] * c * b, Lum_Vect[2] * c * b, 0, t,
	0, 0, 0, 1, 0,
	0, 0, 0, 0, 1 );
	}
	
	public static MatrixColor5x5 colorScaleSimple(int rgbgrayscaletype, float[] scale)
	{
		return colorScale (rgbgrayscaletype, scale, 0, 0);
	}
	
	public static MatrixColor5x5 colorScaleFixed(float[] scale)
	{
		// Unlike grayScaleFixed and sepiaFixed, this one uses the BT709 weights.
		return colorScale (GRAYSCALE_BT709, scale, 0, 0);
	}
	
	public static MatrixColor5x5 grayScale(int rgbgrayscaletype, float contrast, float brightness)
	{
	return colorScale (rgbgrayscaletype, cBlanc, contrast, brightness);
	}
	
	public static MatrixColor5x5 grayScaleSimple(int rgbgrayscaletype)
	{
	
	return colorScale (rgbgrayscaletype, cBlanc, 0, 0);
	}
	
	public static MatrixColor5x5 grayScaleFixed()
	{
	
	return colorScale (GRAYSCALE_BT601, cBlanc, 0, 0);
	}
	
	
	public static MatrixColor5x5 sepia(int rgbgrayscaletype, float contrast, float brightness)
	{
	return colorScale (rgbgrayscaletype, cSepia2, contrast, brightness);
	}
	
	public static MatrixColor5x5 sepiaSimple(int rgbgrayscaletype)
	{
	return colorScale (rgbgrayscaletype, cSepia2, 0, 0);
	}
	
	public static MatrixColor5x5 sepiaFixed()
	{
	return colorScale (GRAYSCALE_BT601, cSepia2, 0, 0);
	}
	
	public static MatrixColor5x5 identity()
	{
		MatrixColor5x5 mat = new MatrixColor5x5();
		// A fresh matrix holds all zeros, so makeIdentity is needed before returning.
		mat.makeIdentity();
		return mat;
	}
	
	public static MatrixColorColorScale ParameterizableColorScale()
	{
		return new MatrixColorColorScale();
	}
	
	public static MatrixColorSepia ParameterizableColorSepia()
	{
		return new MatrixColorSepia();
	}
	
	public static MatrixColorGrayScale ParameterizableColorGrayScale()
	{
		return new MatrixColorGrayScale();
	}
	
	public static MatrixColorMutable ParameterizableColorMutable()
	{
		return new MatrixColorMutable();
	}
}
