package com.zalravia.papaya3D.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixColorMutableTest {

	// A new filter leaves colours as they are, and its identity subtype locks the setters.
	@Test
	public void aNewMutableMatrixIsTheLockedIdentity() {
		MatrixColorMutable m = MatrixColor5x5Factory.ParameterizableColorMutable();
		float[] identity = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		assertArrayEquals(identity, m.getShaderMat4(), 0f);
		m.setContrast(0.5f);
		assertEquals(0f, m.getContrast(), 0f);
		assertArrayEquals(identity, m.getShaderMat4(), 0f);
	}
}
