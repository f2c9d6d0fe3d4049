/*
 * Checks that a node's world matrix combines its parent's position, rotation and scale down a
 * three-level chain, and that normally added lights reach the whole subtree while parent-only
 * lights stay on the node. It also checks that adding a node to a second parent detaches it from
 * the first. The helper world maps a local point through getWorldMatrix, and assertAt compares the
 * first three components within 1e-4.
 */
package com.zalravia.papaya3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.zalravia.papaya3D.lights.ALight;
import com.zalravia.papaya3D.lights.PointLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {

	/**
	 * The point is made homogeneous with w = 1 so the translation part of the matrix applies; the
	 * fourth output component is never checked.
	 */
	static float[] world(BaseObject3D o, float x, float y, float z) {
		float[] out = new float[4];
		Matrix.multiplyMV(out, 0, o.getWorldMatrix(), 0, new float[] { x, y, z, 1 }, 0);
		return out;
	}

	static void assertAt(float[] p, float x, float y, float z) {
		assertEquals(x, p[0], 1e-4f);
		assertEquals(y, p[1], 1e-4f);
		assertEquals(z, p[2], 1e-4f);
	}

	@Test
	public void childFollowsParentTransformAndLightsReachSubtreeOrParentOnly() {
		BaseObject3D parent = new BaseObject3D("parent");
		BaseObject3D child = new BaseObject3D("child");
		BaseObject3D grandChild = new BaseObject3D();
		parent.addChild(child);
		child.addChild(grandChild);
		parent.setPosition(10, 0, 0);
		parent.setRotZ(90); // clockwise seen from the camera: +Y turns to +X
		parent.setScale(2);
		child.setPosition(0, 1, 0);
		grandChild.setPosition(0, 0, 1);
		// Child origin: local (0,1,0) scaled by 2 gives (0,2,0), rotated +Y to +X gives (2,0,0),
		// plus parent position gives (12,0,0); the grandchild is (0,1,1) in parent space, giving
		// (2,0,2) and then (12,0,2).
		assertAt(world(child, 0, 0, 0), 12, 0, 0);
		assertAt(world(grandChild, 0, 0, 0), 12, 0, 2);

		// setRotation and the three-argument setScale replace the earlier Z rotation and uniform
		// scale rather than adding to them.
		parent.setRotation(0, 90, 0); // Y: +Z turns to -X
		parent.setScale(1, 1, 0.5f);
		// (0,1,1) scaled to (0,1,0.5), +Z turned to -X gives (-0.5,1,0), plus 10 on X gives
		// (9.5,1,0).
		assertAt(world(grandChild, 0, 0, 0), 9.5f, 1, 0);

		ALight all = new PointLight();
		ALight own = new PointLight();
		parent.addLight(all);
		parent.addLightParentOnly(own);
		assertEquals(2, parent.getLights().size());
		assertSame(all, grandChild.getLights().get(0));
		// The child sees only the inherited light, so the parent-only light does not propagate.
		assertEquals(1, child.getLights().size());
		child.clearLights();
		assertTrue(child.getLights().isEmpty());
	}

	@Test
	public void aNodeAddedElsewhereLeavesItsOldParent() {
		BaseObject3D oldGroup = new BaseObject3D();
		BaseObject3D newGroup = new BaseObject3D();
		BaseObject3D hand = new BaseObject3D();
		oldGroup.addChild(hand);
		oldGroup.setPosition(5, 0, 0);
		newGroup.addChild(hand);
		assertEquals(0, oldGroup.getNumChildren());
		assertSame(newGroup, hand.getParent());
		// The old group was moved to x = 5 while it still held the node, so a world position at
		// the origin proves that transform no longer applies.
		assertAt(world(hand, 0, 0, 0), 0, 0, 0);
		newGroup.removeChild(hand);
		assertNull(hand.getParent());
	}
}
