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

	// Grayscale keeps its white tint when every parameter is set at once; contrast still applies.
	@Test
	public void aGrayscaleMatrixKeepsItsLockedTint() {
		MatrixColorGrayScale gray = MatrixColor5x5Factory.ParameterizableColorGrayScale();
		MatrixColorGrayScale expected = MatrixColor5x5Factory.ParameterizableColorGrayScale();
		gray.setAllParameters(0, 0.5f, 0f, new float[] { 1, 0, 0 });
		expected.setContrast(0.5f);
		assertArrayEquals(expected.getShaderMat4(), gray.getShaderMat4(), 0f);
	}
}
