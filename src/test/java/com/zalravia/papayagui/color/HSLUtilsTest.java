/*
 * Checks the ARGB and HSL conversions: exact round trips on the primary, secondary, white and
 * black colours, alpha dropped, and out-of-range HSL clamped.
 */
package com.zalravia.papayagui.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HSLUtilsTest {

	@Test
	public void argbToHslAndBack() {
		float[] hsl = new float[3];
		HSLUtils.ARGBToHSL(0xFFFF8000, hsl);
		// Orange is 255, 128, 0: hue 60 × 128 / 255 = 30.118 degrees, saturation 1, lightness (1 +
		// 0) / 2 = 0.5.
		assertArrayEquals(new float[] { 30.118f, 1f, 0.5f }, hsl, 0.001f);
		int[] colours = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF, 0xFF000000 };
		for (int colour : colours) {
			HSLUtils.ARGBToHSL(colour, hsl);
			assertEquals(Integer.toHexString(colour), colour, HSLUtils.HSLToARGB(hsl));
		}
		// Alpha is dropped, and out-of-range input is clamped in place.
		HSLUtils.ARGBToHSL(0x400000FF, hsl);
		assertEquals(0xFF0000FF, HSLUtils.HSLToARGB(hsl));
		float[] wild = { 400f, 2f, -1f };
		assertEquals(0xFF000000, HSLUtils.HSLToARGB(wild));
		assertArrayEquals(new float[] { 359f, 1f, 0f }, wild, 0f);
		assertEquals(0xFF00FF00, HSLUtils.getARGBFromHue(120f));
	}

	@Test(expected = RuntimeException.class)
	public void shortHslArrayIsRefused() {
		// Fewer than three components must throw.
		HSLUtils.HSLToARGB(new float[2]);
	}
}
