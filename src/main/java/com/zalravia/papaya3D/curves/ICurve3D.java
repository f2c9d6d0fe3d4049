package com.zalravia.papaya3D.curves;

import com.zalravia.papaya3D.math.Vector3;

/**
 * Tangents come only from a curve calculated after setCalculateTangents(true). calculatePoint
 * ignores the object's transforms, so the caller must apply the transformation matrix to each
 * point.
 */
public interface ICurve3D {
	
	/**
	 * Decide if the curve defines the tangents of each point.
	 *
	 * You can use this method to specify whether you want
	 * the tangents to be generated during the curve generation.
	 *
	 * You must call this method before the curves location is calculated for
	 * compute the tangents during the curve calculation.
	 */
	void setCalculateTangents(boolean gotTangent);

	/**
	 * Compute a point on a spline, given its index.  This function is useful
	 * to flatten a curve.
	 *
	 * Careful: if you made a transformation (e.g. translation, rotation) to
	 * the object on which you apply the curve, you must apply the transformation
	 * matrix to the vector value you find in the current point.
	 *
	 * @param index
	 *                 The index on the spline.
	 *
	 * @return Vector3 a point.
	 */
	Vector3 calculatePoint (float index);

	/**
	 * The tangent of the current point is calculated.
	 * 
	 * This is useful for camera guide path, in order to have your
	 * camera oriented towards the end of the spline.
	 * 
	 * @return The tangent of course of the current point.
	 */
	Vector3 getCurrentTangent();
	
}
