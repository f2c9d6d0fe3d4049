package com.zalravia.papaya3D.camera;

/**
 * The different movement provided by CameraPath.
 */
 
public enum CameraPathDirection {
	/**
	 * The transition switch in CameraPath has cases for LEFT and RIGHT only.
	 */
	LEFT,
	RIGHT,
	UP,
	DOWN,
	FORWARD,
	BACKWARD;
}
