package com.zalravia.papaya3D.primitives;

import com.zalravia.papaya3D.BaseObject3D;

/**
 * A sphere centred on the origin, made of segmentsW slices around Y and segmentsH stacks from top
 * to bottom, with normals and texture coordinates.
 */
public class Sphere extends BaseObject3D {

	public Sphere(float radius, int segmentsW, int segmentsH) {
		int numVertices = (segmentsW + 1) * (segmentsH + 1);
		float[] vertices = new float[3 * numVertices];
		float[] normals = new float[3 * numVertices];
		float[] uvs = new float[2 * numVertices];
		int v = 0, u = 0;
		for (int j = 0; j <= segmentsH; j++) {
			double polar = Math.PI * j / segmentsH;
			for (int i = 0; i <= segmentsW; i++) {
				double azimuth = 2 * Math.PI * i / segmentsW;
				float nx = (float) (Math.sin(polar) * Math.cos(azimuth));
				float ny = (float) Math.cos(polar);
				float nz = (float) (Math.sin(polar) * Math.sin(azimuth));
				normals[v] = nx;
				normals[v + 1] = ny;
				normals[v + 2] = nz;
				vertices[v++] = radius * nx;
				vertices[v++] = radius * ny;
				vertices[v++] = radius * nz;
				uvs[u++] = (float) i / segmentsW;
				uvs[u++] = (float) j / segmentsH;
			}
		}
		int[] indices = new int[6 * segmentsW * segmentsH];
		int k = 0;
		for (int j = 0; j < segmentsH; j++) {
			for (int i = 0; i < segmentsW; i++) {
				int a = j * (segmentsW + 1) + i;
				int b = a + segmentsW + 1;
				// counter-clockwise seen from outside, as the models are
				indices[k++] = a;
				indices[k++] = a + 1;
				indices[k++] = b;
				indices[k++] = a + 1;
				indices[k++] = b + 1;
				indices[k++] = b;
			}
		}
		setData(vertices, normals, uvs, null, indices);
	}
}
