/*
 * Loads a model file through Assimp and converts it into a DObject tree: a model holding a MESHES
 * list, where each mesh has attribute objects, texture path strings, an index array and its
 * length. Assimp is asked to triangulate faces, merge identical vertices and compute tangents.
 * read imports the scene and walks its node tree with processNode, which passes each mesh a node
 * references to processMesh. processMesh copies the native vertex and face data into Java arrays,
 * and attrib wraps each array with its name and component count.
 */
package tool;

import cbge.Log;
import cbge.data.DList;
import cbge.data.DObject;
import cbge.data.DPrimitives.DFloatArray;
import cbge.data.DPrimitives.DInt;
import cbge.data.DPrimitives.DIntArray;
import cbge.data.DPrimitives.DString;
import cbge.graphic.Mesh;
import cbge.graphic.Model;
import cbge.graphic.Shader;

import java.nio.IntBuffer;

import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AINode;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIString;
import org.lwjgl.assimp.AIVector3D;
import org.lwjgl.assimp.Assimp;

public class Import {
	
	public static DObject read(String file) {
		DObject model = new DObject();
		DList<DObject> meshes = new DList<DObject>();
		model.add(Model.MESHES, meshes);
		AIScene scene = Assimp.aiImportFile(file, Assimp.aiProcess_Triangulate | Assimp.aiProcess_JoinIdenticalVertices | Assimp.aiProcess_CalcTangentSpace);
		// Log.error ends the process, so a null scene or root node never reaches the calls below.
		if (scene == null || (scene.mFlags() & Assimp.AI_SCENE_FLAGS_INCOMPLETE) != 0 || scene.mRootNode() == null) {
			Log.error(Assimp.aiGetErrorString());
		}
		
		// The path must contain a '/', or substring(0, -1) throws; the directory part is prefixed
		// to texture names. For example, "models/crate.obj" gives "models".
		processNode(meshes, scene.mRootNode(), scene, file.substring(0, file.lastIndexOf('/')), 0);
		// The scene is released only after processNode returns, because the AIMesh, AINode and
		// buffer views read its native memory and every needed value has been copied into Java
		// arrays by then.
		Assimp.aiReleaseImport(scene);
		
		return model;
	}
	
	/**
	 * Adds a node's own meshes before recursing into its children, so the meshes list is in
	 * depth-first pre-order. A mesh referenced by two nodes is converted and added twice.
	 */
	private static int processNode(DList<DObject> meshes, AINode node, AIScene scene, String dir, int counter) {
		for (int i=0; i<node.mNumMeshes(); i++) {
			// node.mMeshes() holds indices into scene.mMeshes(), not the meshes themselves.
			meshes.add(processMesh(AIMesh.create(scene.mMeshes().get(node.mMeshes().get(i))), scene, dir));
		}
		for (int i=0; i<node.mNumChildren(); i++) {
			counter = processNode(meshes, AINode.create(node.mChildren().get(i)), scene, dir, counter);
		}
		return counter;
	}
	
	private static DObject processMesh(AIMesh aimesh, AIScene scene, String dir) {
		DObject mesh = new DObject();
		
		DList<DObject> attribs = new DList<DObject>();
		mesh.add(Mesh.ATTRIBUTES, attribs);
		
		DList<DString> texs = new DList<DString>();
		mesh.add(Mesh.TEXTURES, texs);
		
		if (aimesh.mMaterialIndex() >= 0) {
	        AIMaterial material = AIMaterial.create(scene.mMaterials().get(aimesh.mMaterialIndex()));
	        // The AIString is allocated in native memory with calloc, so it is freed explicitly
	        // once both lookups are done.
	        AIString name = AIString.calloc();
	                
	        // Zero is Assimp's success code, so a missing diffuse texture simply adds no entry.
	        // For example, with dir "models" and texture "wood.png", the entry is Shader.TEXTURE
	        // followed by "#models/wood.png".
	        if (Assimp.aiGetMaterialTexture(material, Assimp.aiTextureType_DIFFUSE, 0, name, (IntBuffer) null, null, null, null, null, null) == 0) {
	        	texs.add(new DString(Shader.TEXTURE + "#" + dir + "/" + name.dataString()));
	        }
	        name.clear();
	        if (Assimp.aiGetMaterialTexture(material, Assimp.aiTextureType_NORMALS, 0, name, (IntBuffer) null, null, null, null, null, null) == 0) {
	        	texs.add(new DString(Shader.SURFACE + "#" + dir + "/" + name.dataString()));
	        }
	        name.free();
	    }
		
		int num = aimesh.mNumVertices();
		
		{
			// The buffer holds mNumVertices vectors, so the loop fills the array exactly. For
			// example, 4 vertices give 12 floats.
			float[] vertices = new float[num * 3];
			int counter = 0;
			AIVector3D.Buffer buffer = aimesh.mVertices();
			while (buffer.hasRemaining()) {
				AIVector3D vertex = buffer.get();
				vertices[counter++] = vertex.x();
				vertices[counter++] = vertex.y();
				vertices[counter++] = vertex.z();
			}
			attribs.add(attrib(Shader.POSITION, vertices, 3));
		}
		
		if (aimesh.mNormals() != null) {
			float[] normals = new float[num * 3];
			int counter = 0;
			AIVector3D.Buffer buffer = aimesh.mNormals();
			while (buffer.hasRemaining()) {
				AIVector3D normal = buffer.get();
				normals[counter++] = normal.x();
				normals[counter++] = normal.y();
				normals[counter++] = normal.z();
			}
			attribs.add(attrib(Shader.NORMAL, normals, 3));
		}
		
		if (aimesh.mTangents() != null) {
			float[] tangents = new float[num * 3];
			int counter = 0;
			AIVector3D.Buffer buffer = aimesh.mTangents();
			while (buffer.hasRemaining()) {
				AIVector3D tangent = buffer.get();
				tangents[counter++] = tangent.x();
				tangents[counter++] = tangent.y();
				tangents[counter++] = tangent.z();
			}
			attribs.add(attrib(Shader.TANGENT, tangents, 3));
		}
		
		// Only UV channel 0 is read, and only x and y are kept from each 3D coordinate, giving two
		// floats per vertex.
		if (aimesh.mTextureCoords(0) != null) {
			float[] tex_coords = new float[num * 2];
			int counter = 0;
			AIVector3D.Buffer buffer = aimesh.mTextureCoords(0);
			while (buffer.hasRemaining()) {
				AIVector3D coords = buffer.get();
				tex_coords[counter++] = coords.x();
				tex_coords[counter++] = coords.y();
			}
			attribs.add(attrib(Shader.TEXTURE_COORDS, tex_coords, 2));
		}
		
		num = aimesh.mNumFaces();
		// Three indices per face, as Triangulate gives; any other face is logged, and Log.error
		// ends the process.
		int[] indices = new int[num * 3];
		int counter = 0;
		AIFace.Buffer buffer = aimesh.mFaces();
		while (buffer.hasRemaining()) {
			AIFace face = buffer.get();
			if (face.mNumIndices() != 3) {
				Log.error("No triangle mesh.");
			}
			IntBuffer index = face.mIndices();
			// Indices are copied in face order, so counter ends at mNumFaces * 3. For example, 2
			// triangles give 6 indices.
			while (index.hasRemaining()) {
				indices[counter++] = index.get();
			}
			
		}
		mesh.add(Mesh.INDEX, new DIntArray(indices));
		mesh.add(Mesh.COUNT, new DInt(indices.length));
		return mesh;
	}
	
	/**
	 * size is the number of components per vertex, so data.length equals the vertex count times
	 * size.
	 */
	private static DObject attrib(String name, float[] data, int size) {
		DObject attrib = new DObject();
		attrib.add(Mesh.ATTRIB_NAME, new DString(name));
		attrib.add(Mesh.ATTRIB_DATA, new DFloatArray(data));
		attrib.add(Mesh.ATTRIB_SIZE, new DInt(size));
		return attrib;
	}
	
}
