/*
 * Writes OBJ and MTL text into a temporary folder, reads it with Import.read, and checks the one
 * mesh it yields. The checks cover the vertex count, the index array, the attribute names and
 * sizes, and the texture list. The meshes differ in whether they carry texture coordinates and
 * normals.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cbge.data.DList;
import cbge.data.DObject;
import cbge.data.DPrimitives.DInt;
import cbge.data.DPrimitives.DIntArray;
import cbge.data.DPrimitives.DString;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
	
	@TempDir
	Path dir;
	
	private String folder() {
		return dir.toString().replace('\\', '/');
	}
	
	/**
	 * Fails unless the file produces exactly one mesh.
	 */
	private DObject mesh(String obj) throws Exception {
		Files.writeString(dir.resolve("model.obj"), obj);
		DList<DObject> meshes = Import.read(folder() + "/model.obj").get("meshes");
		assertEquals(1, meshes.length());
		return meshes.get(0);
	}
	
	/**
	 * Turns each attrib into "name/size", e.g. "texture/2", for one list comparison.
	 */
	private static List<String> attribs(DObject mesh) {
		List<String> attribs = new ArrayList<>();
		mesh.<DList<DObject>>get("attribs").foreach((a) -> attribs.add(a.<DString>get("name").v() + "/" + a.<DInt>get("size").v));
		return attribs;
	}
	
	@Test
	void texturedQuadIsTriangulatedWithTexturesFromTheModelFolder() throws Exception {
		Files.writeString(dir.resolve("model.mtl"), "newmtl skin\nmap_Kd diffuse.png\nnorm normal.png\n");
		DObject mesh = mesh("mtllib model.mtl\n"
				+ "v -1 -1 0\nv 1 -1 0\nv 1 1 0\nv -1 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n"
				+ "usemtl skin\nf 1/1/1 2/2/1 3/3/1 4/4/1\n");
		
		// The single four-vertex face is split into two triangles, so 6 indices.
		assertEquals(6, mesh.<DInt>get("count").v);
		assertEquals(6, mesh.<DIntArray>get("index").length());
		assertEquals(List.of("model_position/3", "model_normal/3", "model_tangent/3", "texture/2"), attribs(mesh));
		DList<DString> texs = mesh.get("texs");
		assertEquals(2, texs.length());
		// Each texs entry is "uniform#path": map_Kd becomes material.texture and norm becomes
		// material.surface, with the file resolved against the model's folder.
		assertEquals("material.texture#" + folder() + "/diffuse.png", texs.get(0).v());
		assertEquals("material.surface#" + folder() + "/normal.png", texs.get(1).v());
	}
	
	@Test
	void meshWithoutTextureCoordinatesHasNoTangentTextureOrTexs() throws Exception {
		// The "1//1" faces give normals but no texture coordinates.
		DObject mesh = mesh("v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n");
		
		assertEquals(3, mesh.<DInt>get("count").v);
		assertEquals(List.of("model_position/3", "model_normal/3"), attribs(mesh));
		assertEquals(0, mesh.<DList<DString>>get("texs").length());
	}
	
	@Test
	void meshWithoutNormalsHasOnlyPositions() throws Exception {
		// The faces give bare position indices, with no normals or texture coordinates.
		DObject mesh = mesh("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		
		assertEquals(3, mesh.<DInt>get("count").v);
		assertEquals(List.of("model_position/3"), attribs(mesh));
	}
	
}
