package com.zalravia.papaya3D.animation.papaya;

import com.zalravia.papaya3D.ATransformable3D;
import com.zalravia.papaya3D.animation.Animation3D;
import com.zalravia.papaya3D.math.Vector3;

/**
 * Moves an object or the camera in a straight line from the start to the end position.
 */
public class TranslationAnimation3D extends Animation3D {

	private Vector3 mFrom;
	private Vector3 mTo;
	private ATransformable3D mTransformable;

	/**
	 * The positions may be null until setStartEndPositions.
	 */
	public TranslationAnimation3D(Vector3 from, Vector3 to) {
		mFrom = from;
		mTo = to;
	}

	public void setStartEndPositions(Vector3 from, Vector3 to) {
		mFrom = from;
		mTo = to;
	}

	public void setTransformable3D(ATransformable3D transformable) {
		mTransformable = transformable;
	}

	@Override
	protected void applyTransformation(double interpolatedTime) {
		if (mTransformable == null || mFrom == null || mTo == null)
			return;
		float t = (float) interpolatedTime;
		mTransformable.setPosition(mFrom.x + (mTo.x - mFrom.x) * t, mFrom.y + (mTo.y - mFrom.y) * t,
				mFrom.z + (mTo.z - mFrom.z) * t);
	}
}
