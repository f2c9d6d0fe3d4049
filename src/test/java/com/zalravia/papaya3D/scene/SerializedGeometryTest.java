/*
 * Round-trips mesh geometry: a scene writes its objects' geometry to files in a temporary folder,
 * and each file, served back as a raw resource through a test context, is read into a fresh object
 * and compared array by array.
 */
package com.zalravia.papaya3D.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.primitives.Sphere;
import com.zalravia.papaya3D.renderer.RecordingRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SerializedGeometryTest {

	/**
	 * Raw resource id the test context answers with the serialized bytes.
	 */
	static final int GEO_ID = 0x7f050021;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void whatTheSceneWritesAnObjectReadsBack() throws Exception {
		PapayaScene scene = new RecordingRenderer().getCurrentScene();
		BaseObject3D group = new BaseObject3D();
		Sphere pivot = new Sphere(0.5f, 8, 6);
		pivot.setName("pivot");
		BaseObject3D plane = new BaseObject3D("plane");
		plane.setData(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1 }, null,
				new float[] { 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1 }, new int[] { 0, 1, 2 });
		group.addChild(pivot);
		group.addChild(plane);
		scene.addChild(group);
		scene.setSerializationDirectory(folder.getRoot());
		// Writes one file per object that has a mesh, named from the object's name as the reads
		// below show.
		scene.serializeObjectsGeometries();
		assertEquals(2, folder.getRoot().list().length); // the group has no mesh

		byte[] pivotFile = Files.readAllBytes(new File(folder.getRoot(), "geo_pivot_ser").toPath());
		// Built and dropped: the read that follows expects raw resource GEO_ID to give these
		// bytes, which only this context supplies.
		new RecordingRenderer(RecordingRenderer.contextWithRaw(GEO_ID, pivotFile));
		BaseObject3D read = new BaseObject3D("clock_retrolondon_01_pivot");
		read.readSerializedGeometry(GEO_ID);
		assertArrayEquals(pivot.getVertices(), read.getVertices(), 0f);
		assertArrayEquals(pivot.getNormals(), read.getNormals(), 0f);
		assertArrayEquals(pivot.getTextureCoords(), read.getTextureCoords(), 0f);
		assertArrayEquals(pivot.getIndices(), read.getIndices());
		assertNull(read.getColors());
		// Reading geometry keeps the object's own name rather than taking the serialized one.
		assertEquals("clock_retrolondon_01_pivot", read.getName());

		byte[] planeFile = Files.readAllBytes(new File(folder.getRoot(), "geo_plane_ser").toPath());
		new RecordingRenderer(RecordingRenderer.contextWithRaw(GEO_ID, planeFile));
		// The same object is read again, so its arrays are replaced: the plane had no texture
		// coordinates, so they come back null, while its colours come through.
		read.readSerializedGeometry(GEO_ID);
		assertNull(read.getTextureCoords());
		assertArrayEquals(plane.getColors(), read.getColors(), 0f);
		assertArrayEquals(plane.getIndices(), read.getIndices());
	}
}
