package com.zalravia.papaya3D.lights;

/**
 * A light that shines from its position in every direction.
 */
public class PointLight extends ALight {
}
