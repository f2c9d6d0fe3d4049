package com.zalravia.papaya3D.primitives;

import android.graphics.Color;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.math.Vector3;

import java.util.Stack;

/**
 * A polyline through the points in order, in one colour: its indices are pairs, one segment each
 * (GL_LINES). The thickness is the line width in pixels, which only drawing would use.
 */
public class Line3D extends BaseObject3D {

	public Line3D(Stack<Vector3> points, float thickness, int color) {
		int n = points.size();
		float[] vertices = new float[3 * n];
		float[] colors = new float[4 * n];
		for (int i = 0; i < n; i++) {
			Vector3 p = points.get(i);
			vertices[3 * i] = p.x;
			vertices[3 * i + 1] = p.y;
			vertices[3 * i + 2] = p.z;
			colors[4 * i] = Color.red(color) / 255f;
			colors[4 * i + 1] = Color.green(color) / 255f;
			colors[4 * i + 2] = Color.blue(color) / 255f;
			colors[4 * i + 3] = Color.alpha(color) / 255f;
		}
		int[] indices = new int[Math.max(0, 2 * (n - 1))];
		for (int i = 0; i < n - 1; i++) {
			indices[2 * i] = i;
			indices[2 * i + 1] = i + 1;
		}
		setData(vertices, null, null, colors, indices);
		setColor(color);
	}
}
