/*
 * Parses OBJ text into objects of a requested BaseObject3D subclass. A file with several objects
 * becomes a root with one child per object, faces are triangulated, and negative indices count
 * back from the latest vertex. Materials are named from the file's usemtl lines, and their kind is
 * chosen from the MTL illum and map_Bump entries. Separate tests cover the single-object option,
 * which returns the object itself under a new name, a raw id with no resource, which gives null,
 * and the geometry-only parser.
 */
package com.zalravia.papaya3D.parser.obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.materials.SimpleMaterial;
import com.zalravia.papaya3D.renderer.RecordingRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ObjParserTest {

	/**
	 * Empty subclass, so the instanceof checks prove the parser instantiates the requested class.
	 */
	public static class Mesh extends BaseObject3D {
	}

	/**
	 * Each test gets a fresh directory that is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File write(String name, String text) throws IOException {
		File f = new File(folder.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * After the quad's four vertices and the tri's one, "f -3 2 -1" picks the 3rd (1,1,0), 2nd
	 * (1,0,0) and 5th (0,0,5) vertices.
	 */
	static final String TWO_OBJECTS = "# two objects\nmtllib parts.mtl\n"
			+ "o quad\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n"
			+ "usemtl wood\nf 1/1/1 2/2/1 3/3/1 4/4/1\n"
			+ "o tri\nv 0 0 5\nusemtl brass\nf -3 2 -1\n";

	@Test
	public void objectsOfTheGivenClassWithGeometryAndMaterials() throws IOException {
		// Constructing the renderer registers it with the global application data before parsing
		// starts.
		new RecordingRenderer();
		File obj = new File(folder.getRoot(), "parts.obj");
		ObjParserSimple parser = new ObjParserSimple(obj, Mesh.class, SimpleMaterial.class);
		// The file is written after the parser is constructed, so the parser reads it only on
		// getObject.
		write("parts.obj", TWO_OBJECTS); // read on getObject, not before
		write("parts.mtl", "newmtl wood\nillum 2\nnewmtl brass\nillum 1\n");
		BaseObject3D root = parser.getObject();
		assertEquals(2, root.getNumChildren());
		BaseObject3D quad = root.getChildAt(0), tri = root.getChildAt(1);
		assertTrue(quad instanceof Mesh && tri instanceof Mesh);
		assertEquals("quad", quad.getName());
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0 }, quad.getVertices(), 0f);
		assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 }, quad.getTextureCoords(), 0f);
		// Normals are expanded to one per vertex: index 11 is the z component of the fourth
		// vertex's normal.
		assertEquals(1f, quad.getNormals()[11], 0f);
		// The four-vertex face is triangulated as a fan from its first vertex: (0,1,2) and
		// (0,2,3).
		assertArrayEquals(new int[] { 0, 1, 2, 0, 2, 3 }, quad.getIndices());
		assertArrayEquals(new float[] { 1, 1, 0, 1, 0, 0, 0, 0, 5 }, tri.getVertices(), 0f); // -3 2 -1
		// Faces without slash parts leave the normal and texture-coordinate arrays null rather
		// than empty.
		assertNull(tri.getNormals());
		assertNull(tri.getTextureCoords());
		assertEquals("wood", quad.getMaterial().getMaterialName());
		assertEquals("brass", tri.getMaterial().getMaterialName());
		assertTrue(tri.getMaterial() instanceof SimpleMaterial);

		// The geometry-only parser builds the same two children but gives them no material.
		BaseObject3D geometryOnly = new ObjGeometryParserSimple(obj, Mesh.class).getObject();
		assertEquals(2, geometryOnly.getNumChildren());
		assertNull(geometryOnly.getChildAt(0).getMaterial());
	}

	@Test
	public void aSingleObjectIsReturnedItselfUnderTheNewName() throws IOException {
		new RecordingRenderer();
		File obj = write("hand.obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n");
		// The flag and name make getObject return the only object itself, renamed, instead of a
		// root holding it.
		ObjGeometryParserAbstract parser = new ObjGeometryParserSimple(obj.getPath(), Mesh.class, true, "clock_hours");
		BaseObject3D hand = parser.getObject();
		assertTrue(hand instanceof Mesh);
		assertEquals("clock_hours", hand.getName());
		assertArrayEquals(new int[] { 0, 1, 2 }, hand.getIndices());
		// A second getObject returns the same instance rather than parsing again.
		assertSame(hand, parser.getObject());
	}

	@Test
	public void aRawIdWithoutResourceGivesNull() {
		new RecordingRenderer();
		assertNull(new ObjGeometryParserSimple(0x7f05ffff, Mesh.class).getObject());
	}

	@Test
	public void kindOfMaterialComesFromTheMaterialFile() throws IOException {
		new RecordingRenderer();
		// a has illum 0; b has illum 2 and a bump map; c has no illum; d, used in the OBJ, is not
		// defined in the MTL at all.
		write("m.mtl", "newmtl a\nillum 0\nnewmtl b\nillum 2\nmap_Bump n.png\nnewmtl c\n");
		final StringBuilder kinds = new StringBuilder();
		File obj = write("m.obj", "mtllib m.mtl\nv 0 0 0\nusemtl a\nf 1 1 1\nusemtl b\nusemtl c\nusemtl d\n");
		// The hook is called once for each usemtl line, even those with no faces after them, and
		// returning null from it still lets getObject finish.
		new ObjParserSimple(obj, Mesh.class, SimpleMaterial.class, true, "one", "shared") {
			@Override
			protected com.zalravia.papaya3D.materials.AMaterial createMaterialForObject(PreferedMaterial type,
					String objectName, String materialName) {
				kinds.append(type).append(' ').append(materialName).append(';');
				return null;
			}
		}.getObject();
		// illum 0 gives SIMPLE, a bump map gives NORMAL_MAP, and no illum or no definition gives
		// GOURAUD; every name reported is the constructor's last argument, not the one from the
		// file.
		assertEquals("SIMPLE shared;NORMAL_MAP shared;GOURAUD shared;GOURAUD shared;", kinds.toString());
	}
}
