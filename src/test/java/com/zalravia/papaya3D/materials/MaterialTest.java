/*
 * Tests the lifecycle of materials and textures under a RecordingRenderer. Factories cache
 * materials by name and textures by resource, shaders are built once on the first frame, a program
 * is bound once per drawn object per frame, and entries no object uses are dropped from the
 * managers after a frame. Further tests cover replacing a texture in a slot and a lit material
 * reading the lights of whichever object it is about to draw. LoggingMaterial appends each hook
 * call to a shared static log so the order can be checked.
 */
package com.zalravia.papaya3D.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.R;
import com.zalravia.papaya3D.lights.PointLight;
import com.zalravia.papaya3D.materials.textures.CubeMapTexture;
import com.zalravia.papaya3D.materials.textures.Texture;
import com.zalravia.papaya3D.materials.textures.TextureFactory;
import com.zalravia.papaya3D.materials.textures.TextureManager;
import com.zalravia.papaya3D.renderer.RecordingRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

	/**
	 * The factory is given only the class, so the material reaches the test through this static
	 * list; it is cleared before each test.
	 */
	static final List<String> log = new ArrayList<String>();

	/**
	 * Records setShaders, a uniform lookup made after the shaders are set, and every useProgram,
	 * in the order they run.
	 */
	public static class LoggingMaterial extends SimpleMaterial {
		public LoggingMaterial() {
			super(R.raw.simple_material_vertex, R.raw.simple_material_fragment);
		}

		@Override
		public void setShaders(String vertexShader, String fragmentShader) {
			super.setShaders(vertexShader, fragmentShader);
			// true shows the hook received GLSL source text containing gl_Position, not a resource
			// id.
			log.add("setShaders " + vertexShader.contains("gl_Position"));
			getUniformLocation("uMine");
			log.add("getUniformLocation");
		}

		@Override
		public void useProgram() {
			super.useProgram();
			log.add("useProgram");
		}
	}

	RecordingRenderer r;

	@Before
	public void setUp() {
		// Both managers are singletons, so without clearing them cached materials and textures
		// from an earlier test would be returned here.
		log.clear();
		MaterialManager.getInstance().clear();
		TextureManager.getInstance().clear();
		r = new RecordingRenderer().start();
	}

	/**
	 * A single triangle of three zeroed positions and normals with indices 0,1,2 is enough
	 * geometry for the renderer to draw it and bind its material.
	 */
	static BaseObject3D mesh(AMaterial material) {
		BaseObject3D o = new BaseObject3D();
		o.setData(new float[9], new float[9], null, null, new int[] { 0, 1, 2 });
		o.setMaterial(material);
		return o;
	}

	/**
	 * Returns 0 if the application has no drawable of that name.
	 */
	static int drawable(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}

	@Test
	public void hooksRunInOrderUnusedMaterialsAndTexturesAreDroppedTexturesShared() {
		int icon = drawable("ic_launcher");
		Texture texture = TextureFactory.createTextureFromResourceId(icon);
		// The same resource id yields the same cached texture instance.
		assertSame(texture, TextureFactory.createTextureFromResourceId(icon));
		MaterialManager.getInstance().clear();
		TextureManager.getInstance().clear();
		CubeMapTexture cube = TextureFactory.createCubeMapTextureFromResourceId(new int[] { icon, icon, icon, icon, icon, icon });
		// A new array with the same six ids returns the same cube, so the cache depends on the ids
		// rather than on array identity.
		assertSame(cube, TextureFactory.createCubeMapTextureFromResourceId(new int[] { icon, icon, icon, icon, icon, icon }));
		AMaterial material = MaterialFactory.createMaterial("logging", LoggingMaterial.class);
		assertSame(material, MaterialFactory.createMaterial("logging", LoggingMaterial.class));
		material.addTexture(cube, 4);
		BaseObject3D a = mesh(material), b = mesh(material);
		r.addChild(a);
		r.addChild(b);

		r.onDrawFrame(null);
		// On the first frame the shaders are set once, then the uniform is looked up, then one
		// useProgram runs for each of the two meshes sharing the material.
		assertEquals(Arrays.asList("setShaders true", "getUniformLocation", "useProgram", "useProgram"), log);
		// A positive id shows the cube map was uploaded during the first frame.
		assertTrue(cube.getTextureId() > 0);
		r.onDrawFrame(null);
		// The second frame adds only the two useProgram entries (6 − 2 = 4), so the shaders are
		// not built again.
		assertEquals(4, log.size() - 2); // built once, bound per object per frame

		r.getCurrentScene().getRoot().removeChild(a);
		r.getCurrentScene().getRoot().removeChild(b);
		r.onDrawFrame(null);
		// Once no object uses them, the frame drops the material and its texture from the
		// managers, so the next create builds a new instance.
		assertNull(MaterialManager.getInstance().getMaterial("logging"));
		assertNull(TextureManager.getInstance().getTexture("ic_launcher"));
		assertNotSame(material, MaterialFactory.createMaterial("logging", LoggingMaterial.class));
	}

	@Test
	public void aTextureSetAgainInItsSlotReplacesTheOldOne() {
		int icon = drawable("ic_launcher");
		Texture first = TextureFactory.createTextureFromResourceId(icon);
		Texture second = TextureFactory.createTextureFromBitmap("other", first.getBitmap().copy(first.getBitmap().getConfig(), false));
		AMaterial material = MaterialFactory.createMaterial("background", SimpleMaterial.class);
		material.addTexture(first, 0);
		// Adding a second texture in slot 0 replaces the first, which then has no user and is
		// dropped after the frame.
		material.addTexture(second, 0);
		r.addChild(mesh(material));
		r.onDrawFrame(null);
		assertNull(TextureManager.getInstance().getTexture("ic_launcher"));
		assertSame(second, TextureManager.getInstance().getTexture("other"));
	}

	@Test
	public void litMaterialReadsEachDrawnObjectsLightsWhenBound() {
		PointLight flicker = new PointLight();
		PointLight off = new PointLight();
		off.setSwitchOn(false);
		off.setPower(5);
		AMaterial shared = MaterialFactory.createMaterial("lamp", GouraudMaterial.class);
		BaseObject3D left = mesh(shared), right = mesh(shared);
		left.addLight(flicker);
		left.addLight(off);
		r.addChild(left);
		r.onDrawFrame(null);
		GouraudMaterial lit = (GouraudMaterial) shared;
		// The count includes the switched-off light, whose power reads 0 even though it was set to
		// 5; a new PointLight reports power 1.
		assertEquals(2, lit.mNumLights);
		assertEquals(1f, lit.mLightPowers[0], 0f);
		assertEquals(0f, lit.mLightPowers[1], 0f); // switched off

		flicker.setPower(0.25f); // as a flickering light rewrites its power each frame
		shared.setObjectToDraw(left, new float[16]);
		shared.useProgram();
		// setObjectToDraw followed by useProgram rereads the object's lights, picking up the new
		// power without a frame.
		assertEquals(0.25f, lit.mLightPowers[0], 0f);
		shared.setObjectToDraw(right, new float[16]);
		shared.useProgram();
		// right was never added to the renderer and has no lights, so binding for it resets the
		// count to 0.
		assertEquals(0, lit.mNumLights);
	}
}
