package com.zalravia.papaya3D.graphics;

import android.graphics.Color;

import com.zalravia.papaya3D.math.Vector3;

/**
 * 
 * MATRIX_COLORSCALE
 * Mutable matrix which can have a color scale applied on the full matrix.
 * It is set by :
 * - the scale type, which amplify the color differently
 *  - GRAYSCALE_TYPE_OLDTV 
 * 	- GRAYSCALE_TYPE_BT709
 *  - GRAYSCALE_TYPE_BT470
 * - the color which tints the image similar to a multiply blending
 * - the brightness offset (1 is added linearly)
 * - the contrast (p-0.5 is applied linearly on each component, the 0.5 center is set to be consistant with brightness offset with value +1)
 * 
 */

public class MatrixColorColorScale extends MatrixColor5x5 {
	protected float[] luma;
	protected int type = 0;

	protected float 	contrast = 0.0f;
	protected float 	brightness = 0.0f;
	
	// immutable by derived classes
	protected boolean mImmutableColor = false;
	
    /**
     * Blend color components.
     * c and br are used to amplify color and brightness of matrix. 
     */
	protected float r, g, b, a, c, t, br;
	
    /**
     * Temporary variables for handling blend color change.
     */
    protected float rTmp, gTmp, bTmp, aTmp;

	public MatrixColorColorScale()
	{
		super();
		this.matrixtype = MatrixColor5x5Factory.COLOR_MATRIX_COLOR_COLORSCALE;
		
		luma = new float[3];
		r = 1.0f;
		g = 1.0f;
		b = 1.0f;
		a = 1.0f;

		update(true);
	}
	
	/**
	 * Rebuilds the whole 5x5 matrix from the stored fields; pass true only when the grayscale type
	 * changed, since otherwise the cached luma weights are still valid.
	 */
	protected void update(boolean uptLuma)
	{
		if( uptLuma )
			MatrixColor5x5Factory.getLumaFromGrayscaleConvention(type, luma);
		
		// Contrast scales each term by c = 1 + contrast and shifts by t = -contrast/2, so 0.5 maps
		// to 0.5 whatever the contrast: with contrast 1, c = 2 and t = -0.5, giving 2*0.5 - 0.5 =
		// 0.5.
		c = 1.0f + contrast;
		t = -contrast / 2.0f;
		this.br = brightness;
		
		// Every output channel is the same weighted luma sum, tinted by r, g or b, so the result
		// is a tinted gray; alpha passes through unchanged.
		this.setAll(c * luma[0] * r, c * luma[1] * r, c * luma[2] * r, 0.0f, t + br,
				c * luma[0] * g, c * luma[1] * g, c * luma[2] * g, 0.0f, t + br,
				c * luma[0] * b, c * luma[1] * b, c * luma[2] * b, 0.0f, t + br,
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	public void setGrayScaleType(int grayscaletype)
	{
		if( type != grayscaletype )
		{
			type = grayscaletype;
			update(true);
		}
	}
	/**
	 * Blending color multiplies the color of the texture; the alpha is not affected.
	 */
	public void setBlendColor(Vector3 blendColor)
	{
		if( !mImmutableColor && blendColor != null ){
			// we check all parameters
			rTmp = blendColor.x;
			gTmp = blendColor.y;
			bTmp = blendColor.z;
			
			// The non-short-circuit & still evaluates both sides; the matrix is rebuilt only if at
			// least one of r, g, b differs, so setting the same color is a no-op.
			if( rTmp != r || 
					!(gTmp == g & bTmp == b ))
			{
				r = rTmp;
				g = gTmp;
				b = bTmp;
				// Alpha of the blend color is always forced to 1 and never enters the matrix.
				a = 1.0f;

				update(false);
			}
		}
	}

	/**
	 * colorA is ignored; alpha is always reset to 1.
	 */
	public void setBlendColor(float colorR, float colorG, float colorB, float colorA)
	{
		if( !this.mImmutableColor ){
			// we check all parameters
			if( colorR != r || 
					!(colorG == g & colorB == b ))
			{
				r = colorR;
				g = colorG;
				b = colorB;
				a = 1.0f;

				update(false);
			}
		}
	}

	public void setBlendColor(int color)
	{
		if( !mImmutableColor ){
			// we check all parameters
			rTmp = Color.red(color) / 255.0f;
			gTmp = Color.green(color) / 255.0f;
			bTmp = Color.blue(color) / 255.0f;
			
			if( rTmp != r || 
					!(gTmp == g & bTmp == b ))
			{
				r = rTmp;
				g = gTmp;
				b = bTmp;
				a = 1.0f;

				update(false);
			}
		}
	}

	public void setBlendColor(float[] col)
	{
		if( !mImmutableColor && col != null ){
			// The array must hold at least three entries, or indexing fails.
			rTmp = col[0];
			gTmp = col[1];
			bTmp = col[2];
			
			if( rTmp != r || 
					!(gTmp == g & bTmp == b ))
			{
				r = rTmp;
				g = gTmp;
				b = bTmp;
				a = 1.0f;

				update(false);
			}
		}
	}

	/**
	 * update the brightness of the bitmap, 1 = white, and everything before will move progressively toward absolute black values
	 * @param brightnessVal is a bias added to the bitmap, 1 is the white point, added linearly.
	 */
	public void setBrightness(float brightnessVal)
	{
		// Unlike the other setters, this always rebuilds, even when the value is unchanged.
		brightness = brightnessVal;
		update(false);
	}

	/**
	 * @return a bias value linear to the brightness of the matrix.
	 */
	public float getBrightness()
	{
		return brightness;
	}
	
	/**
	 * update the contrast value
	 * @param contrastVal is a bias ponderated on the bitmap and applied linearly.
	 */
	public void setContrast(float contrastVal)
	{
		if( contrast != contrastVal )
		{
			contrast = contrastVal;
			update(false);
		}
	}
	
	/**
	 * @return the value of the contrast
	 */
	public float getContrast()
	{
		return contrast;
	}
	
	/**
	 * Sets everything at once with a single rebuild; luma is recomputed only if the type actually
	 * changes. A null color, or a locked one, keeps the current tint.
	 */
	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, Vector3 blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma )
			type = grayscaletype;
		
		contrast = contrastVal;
		brightness = brightnessVal;
		
		if( !mImmutableColor && blendColor != null )
		{
			r = blendColor.x;
			g = blendColor.y;
			b = blendColor.z;
			a = 1.0f;
		}
		
		update(uptLuma);
	}
	
	
	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, float[] blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma )
			type = grayscaletype;
		
		contrast = contrastVal;
		brightness = brightnessVal;
		
		if( !mImmutableColor && blendColor != null )
		{
			r = blendColor[0];
			g = blendColor[1];
			b = blendColor[2];
			a = 1.0f;
		}

		update(uptLuma);
	}

	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, int blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma )
			type = grayscaletype;
		
		contrast = contrastVal;
		brightness = brightnessVal;
		
		if( !mImmutableColor )
		{
			r = Color.red(blendColor) / 255.0f;
			g = Color.green(blendColor) / 255.0f;
			b = Color.blue(blendColor) / 255.0f;
			a = 1.0f;
		}

		update(uptLuma);
	}

	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, float colorR, float colorG, float colorB, float colorA)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma )
			type = grayscaletype;
		
		contrast = contrastVal;
		brightness = brightnessVal;
		
		if( !mImmutableColor )
		{
			r = colorR;
			g = colorG;
			b = colorB;
			a = 1.0f;
		}

		update(uptLuma);
	}

}
