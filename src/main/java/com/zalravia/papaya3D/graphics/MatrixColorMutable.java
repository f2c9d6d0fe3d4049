package com.zalravia.papaya3D.graphics;

import android.graphics.Color;

import com.zalravia.papaya3D.math.Vector3;

/**
 * 
 * MATRIX_MUTABLE
 * Mutable matrix which can have a color scale applied on the full matrix.
 * It is set by :
 * - the scale type, which amplify the color differently
 *  - GRAYSCALE_TYPE_OLDTV 
 * 	- GRAYSCALE_TYPE_BT709
 *  - GRAYSCALE_TYPE_BT470
 * - the color which tints the image similar to a multiply blending
 * - the brightness offset (1 is added linearly)
 * - the contrast (p-0.5 is applied linearly on each component, the 0.5 center is set to be consistant with brightness offset with value +1)
 * - the saturation (enhance/decay )
 * 
 */

public class MatrixColorMutable extends MatrixColor5x5 {
	protected float[] luma;
	protected float 	contrast = 0.0f;
	protected float 	brightness = 0.0f;
	protected float 	saturation = 0.0f;
	protected int type = 0;

	// locked by the current mutable sub type
	protected boolean mImmutableColor = false;
	protected boolean mImmutableContrast = false;
	protected boolean mImmutableBrightness = false;
	protected boolean mImmutableSaturation = false;
	protected boolean mImmutableLuma = false;
	
    /**
     * Blend color components.
     * c and br are used to amplify color and brightness of matrix. 
     */
	protected float r, g, b, a, c, t, br, s;
	
    /**
     * Temporary variables for handling blend color change.
     */
    protected float rTmp, gTmp, bTmp, aTmp;
    
    public final static int MATRIX_MUTABLE_IDENTITY = 0;
    public final static int MATRIX_MUTABLE_CBS = 1;
    public final static int MATRIX_MUTABLE_GRAYSCALE = 2;
    public final static int MATRIX_MUTABLE_COLORSCALE = 3;
    
    protected int matrixsubtype = MATRIX_MUTABLE_IDENTITY;

	public MatrixColorMutable()
	{
		super();
		this.matrixtype = MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE;
		// no subtype yet, so that the identity subtype below is applied with its locks
		matrixsubtype = -1;
		
		luma = new float[3];
		r = 1.0f;
		g = 1.0f;
		b = 1.0f;
		a = 1.0f;
		
		setMutableMatrixType(MATRIX_MUTABLE_IDENTITY, MatrixColor5x5Factory.cBlanc);
	}
	
	/**
	 * The identity subtype ignores every parameter; the other subtypes share one saturation matrix
	 * and differ only in which setters are locked.
	 */
	protected void update(boolean uptLuma)
	{
		switch(matrixsubtype)
		{
		case MATRIX_MUTABLE_IDENTITY:
			makeIdentity();
			break;
		case MATRIX_MUTABLE_CBS:
		case MATRIX_MUTABLE_GRAYSCALE:
		case MATRIX_MUTABLE_COLORSCALE:
			{
				if( uptLuma  )
					MatrixColor5x5Factory.getLumaFromGrayscaleConvention(type, luma);
				
				c = 1.0f + contrast;
				t = -contrast / 2.0f;
				this.br = brightness;
				s = saturation;

				// With s = 0 this is a plain contrast/brightness matrix; with s = -1 each row
				// reduces to the luma sum (1 - 1 + luma[0] = luma[0]), the gray result; s > 0
				// pushes channels away from gray.
				this.setAll((1.0f + s - s * luma[0]) * c * r, -s * luma[1] * c * r, -s * luma[2] * c * r, 0.0f, t + br,
						-s * luma[0] * c * g, (1.0f + s - s * luma[1]) * c * g, -s * luma[2] * c * g, 0.0f, t + br,
						-s * luma[0] * c * b, -s * luma[1] * c * b, (1.0f + s - s * luma[2]) * c * b, 0.0f, t + br,
						0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Changing subtype first unlocks every parameter so setAllParameters below can write the
	 * preset values, then sets the locks for the new subtype. Passing the current subtype does
	 * nothing, and color is used only for the colorscale subtype.
	 */
	public void setMutableMatrixType(int subtype, float[] color)
	{
		if( subtype != matrixsubtype )
		{
			matrixsubtype = subtype;

			mImmutableColor = false;
			mImmutableContrast = false;
			mImmutableBrightness = false;
			mImmutableSaturation = false;
			mImmutableLuma = false;
			
			switch(matrixsubtype)
			{
				case MATRIX_MUTABLE_IDENTITY:
					makeIdentity();
					mImmutableColor = true;
					mImmutableContrast = true;
					mImmutableBrightness = true;
					mImmutableSaturation = true;
					mImmutableLuma = true;
				break;
				
				case MATRIX_MUTABLE_CBS:
					// Presets must be written before the locks are set, or the writes would be
					// blocked by the previous subtype's locks.
					setAllParameters(0, 0.0f, 0.0f, 0.0f, MatrixColor5x5Factory.cBlanc);
					mImmutableColor = true;
					mImmutableContrast = false;
					mImmutableBrightness = false;
					mImmutableSaturation = false;
					mImmutableLuma = false;
				break;

				case MATRIX_MUTABLE_GRAYSCALE:
					// Saturation -1 turns the matrix into a pure luma conversion, and saturation
					// is then locked so it stays gray.
					setAllParameters(0, 0.0f, 0.0f, -1.0f, MatrixColor5x5Factory.cBlanc);
					mImmutableColor = true;
					mImmutableContrast = false;
					mImmutableBrightness = false;
					mImmutableSaturation = true;
					mImmutableLuma = false;
				break;

				case MATRIX_MUTABLE_COLORSCALE:
					// Like grayscale but tinted by the supplied color, which stays editable; a
					// null color keeps the current tint.
					setAllParameters(0, 0.0f, 0.0f, -1.0f, color);
					mImmutableColor = false;
					mImmutableContrast = false;
					mImmutableBrightness = false;
					mImmutableSaturation = true;
					mImmutableLuma = false;
				break;
				
				default:
					makeIdentity();
					mImmutableColor = true;
					mImmutableContrast = true;
					mImmutableBrightness = true;
					mImmutableSaturation = true;
					mImmutableLuma = true;
				break;
			}
			// A second full rebuild with luma refreshed, as setAllParameters refreshes luma only
			// when the type number changed.
			update(true);
		}
	}
	
	public int getMatrixMutableSubType()
	{
		return matrixsubtype;
	}
	
	public void setGrayScaleType(int grayscaletype)
	{
		if( !mImmutableLuma )
		{
			if( type != grayscaletype )
			{
				type = grayscaletype;
				update(true);
			}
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

	public void setBlendColor(float colorR, float colorG, float colorB, float colorA)
	{
		if( !mImmutableColor ){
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
		if( !mImmutableColor  && col != null ){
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
		if( !mImmutableBrightness ){
			brightness = brightnessVal;
			update(false);
		}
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
		if( !mImmutableContrast && contrast != contrastVal )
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
	
	public void setSaturation(float saturationVal)
	{
		if( !mImmutableSaturation && saturation != saturationVal )
		{
			saturation = saturationVal;
			update(false);
		}
	}
	
	public float getSaturation()
	{
		return saturation;
	}
	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, float saturationVal, Vector3 blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		// With luma locked, uptLuma may still be true and trigger a harmless recompute of the
		// unchanged type.
		if( uptLuma && !mImmutableLuma )
			type = grayscaletype;
		
		if( !mImmutableSaturation )
			saturation = saturationVal;
		if( !mImmutableContrast )
			contrast = contrastVal;
		if( !mImmutableBrightness )
			brightness = brightnessVal;
		
		// Locked fields silently keep their values; no error is signalled.
		if( !mImmutableColor && blendColor != null )
		{
			r = blendColor.x;
			g = blendColor.y;
			b = blendColor.z;
			a = 1.0f;
		}
		
		update(uptLuma);
	}
	
	
	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, float saturationVal, float[] blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma && !mImmutableLuma)
			type = grayscaletype;
		
		if( !mImmutableSaturation )
			saturation = saturationVal;
		if( !mImmutableContrast )
			contrast = contrastVal;
		if( !mImmutableBrightness )
			brightness = brightnessVal;
		
		if( !mImmutableColor && blendColor !=null )
		{
			r = blendColor[0];
			g = blendColor[1];
			b = blendColor[2];
			a = 1.0f;
		}

		update(uptLuma);
	}

	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal,  float saturationVal, int blendColor)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma && !mImmutableLuma )
			type = grayscaletype;
		
		if( !mImmutableSaturation )
			saturation = saturationVal;
		if( !mImmutableContrast )
			contrast = contrastVal;
		if( !mImmutableBrightness )
			brightness = brightnessVal;
		
		
		// Unlike the array and vector overloads, there is no null case; the int is always
		// converted while color is unlocked.
		if( !mImmutableColor )
		{
			r = Color.red(blendColor) / 255.0f;
			g = Color.green(blendColor) / 255.0f;
			b = Color.blue(blendColor) / 255.0f;
			a = 1.0f;
		}

		update(uptLuma);
	}

	public void setAllParameters(int grayscaletype, float contrastVal, float brightnessVal, float saturationVal, float colorR, float colorG, float colorB, float colorA)
	{
		boolean uptLuma = (type != grayscaletype);
		
		if( uptLuma && !mImmutableLuma)
			type = grayscaletype;
		
		if( !mImmutableSaturation )
			saturation = saturationVal;
		if( !mImmutableContrast )
			contrast = contrastVal;
		if( !mImmutableBrightness )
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
