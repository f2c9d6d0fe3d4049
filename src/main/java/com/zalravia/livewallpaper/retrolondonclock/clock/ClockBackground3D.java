/*
 * Adjusts a background object's look by forwarding calls to its material, but only when that
 * material is a ClockBackgroundFilterSimpleMaterial; with no material or any other kind, every
 * setter does nothing and getColorMatrixModifier returns null. Fill colour, texture use and the
 * colour matrix are stored on the material. The contrast, brightness, saturation, blend colour and
 * luma setters fetch the material's current matrix, switch on its type code and cast to the
 * matching matrix class. Matrix kinds that a switch does not list are left unchanged. A material
 * must therefore be set before these calls have any effect.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.graphics.MatrixColor5x5;
import com.zalravia.papaya3D.graphics.MatrixColor5x5Factory;
import com.zalravia.papaya3D.graphics.MatrixColorColorScale;
import com.zalravia.papaya3D.graphics.MatrixColorGrayScale;
import com.zalravia.papaya3D.graphics.MatrixColorMutable;
import com.zalravia.papaya3D.graphics.MatrixColorSepia;
import com.zalravia.papaya3D.math.Vector3;

public class ClockBackground3D extends BaseClockBackground3D {

	protected boolean mHasParameterizableMaterial;
	
	/**
	 * The object is placed at the camera's x and y as they are at construction, then at the given
	 * depth; later camera moves are not followed here. It is drawn double-sided so either face
	 * shows.
	 */
	public ClockBackground3D(final Camera camera, final String objName, final float zPosition) {
		super(camera, zPosition);
		setName(objName);
		setDoubleSided(true);
		mHasParameterizableMaterial = true;
		setPosition(camera.getPosition().x, camera.getPosition().y, zPosition);
	}
	
	/**
	 * The fill-colour overloads all go through the material, which stores alpha as 1 whatever is
	 * passed.
	 */
	public void setFillColor(Vector3 color) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				((ClockBackgroundFilterSimpleMaterial)mMaterial).setFillColor(color);
			}
		}			
	}
	
	public void setFillColor(float r, float g, float b, float a) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				((ClockBackgroundFilterSimpleMaterial)mMaterial).setFillColor(r, g, b, a);
			}
		}			
	}
	
	public void setFillColor(int color) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				((ClockBackgroundFilterSimpleMaterial)mMaterial).setFillColor(color);
			}
		}			
	}
	
	public void setUseTexture(boolean bUseTexture) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				((ClockBackgroundFilterSimpleMaterial)mMaterial).setUseTexture(bUseTexture);
			}
		}		
	}
	
	/**
	 * Callers must handle null, which comes back when there is no material or it is not the filter
	 * material.
	 */
	public MatrixColor5x5 getColorMatrixModifier() {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				return((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
			}
		}
		return null;
	}
	
	public void setColorMatrixModifier(MatrixColor5x5 matrix) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				((ClockBackgroundFilterSimpleMaterial)mMaterial).setMatrixColorModifier(matrix);
			}
		}		
	}
	
	/**
	 * No null check is needed on the matrix: the filter material starts with an identity matrix
	 * and ignores null replacements. Contrast is applied to the mutable, sepia, grayscale and
	 * colour-scale kinds.
	 */
	public void setContrast(float contrast) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				switch (matrix.getMatrixType()) {
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE:		((MatrixColorMutable)matrix).setContrast(contrast);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_SEPIA:		((MatrixColorSepia)matrix).setContrast(contrast);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_GRAYSCALE:		((MatrixColorGrayScale)matrix).setContrast(contrast);		break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_COLORSCALE:		((MatrixColorColorScale)matrix).setContrast(contrast);		break;
				}
			}
		}			
	}
	
	/**
	 * Brightness goes to the same four matrix kinds as contrast; other kinds keep their values.
	 */
	public void setBrightness(float brightness) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				switch (matrix.getMatrixType()) {
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE:		((MatrixColorMutable)matrix).setBrightness(brightness);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_SEPIA:		((MatrixColorSepia)matrix).setBrightness(brightness);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_GRAYSCALE:		((MatrixColorGrayScale)matrix).setBrightness(brightness);		break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_COLORSCALE:		((MatrixColorColorScale)matrix).setBrightness(brightness);		break;
				}
			}
		}			
	}
	
	/**
	 * Only a mutable matrix takes saturation; sepia, grayscale and colour-scale matrices ignore
	 * the call.
	 */
	public void setSaturation(float saturation) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				switch (matrix.getMatrixType()) {
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE:		((MatrixColorMutable)matrix).setSaturation(saturation);			break;
				}
			}
		}			
	}
	
	/**
	 * The blend colour reaches only mutable and colour-scale matrices.
	 */
	public void setColorBlending(int color) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				switch (matrix.getMatrixType()) {
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE:		((MatrixColorMutable)matrix).setBlendColor(color);		break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_COLORSCALE:		((MatrixColorColorScale)matrix).setBlendColor(color);	break;
				}
			}
		}			
	}
	
	/**
	 * The luma (grayscale type) value is passed to all four supported matrix kinds.
	 */
	public void setLumaType(int lumatype) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				switch (matrix.getMatrixType()) {
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_MUTABLE:		((MatrixColorMutable)matrix).setGrayScaleType(lumatype);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_SEPIA:		((MatrixColorSepia)matrix).setGrayScaleType(lumatype);				break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_GRAYSCALE:		((MatrixColorGrayScale)matrix).setGrayScaleType(lumatype);			break;
					case MatrixColor5x5Factory.COLOR_MATRIX_COLOR_COLORSCALE:		((MatrixColorColorScale)matrix).setGrayScaleType(lumatype);			break;
				}
			}
		}			
	}
	
	/**
	 * This test uses instanceof rather than the type code, so any MatrixColorMutable, subclasses
	 * included, takes the new sub-type. The second argument is always
	 * MatrixColor5x5Factory.cSepia2.
	 */
	public void setMutableMatrixType(int submatrixtype) {
		if (mMaterial != null) {
			if (mMaterial instanceof ClockBackgroundFilterSimpleMaterial) {
				MatrixColor5x5 matrix = ((ClockBackgroundFilterSimpleMaterial)mMaterial).getColorMatrixModifier();
				if (matrix instanceof MatrixColorMutable) {
					((MatrixColorMutable)matrix).setMutableMatrixType(submatrixtype, MatrixColor5x5Factory.cSepia2);
				}
			}
		}			
	}
	
}
