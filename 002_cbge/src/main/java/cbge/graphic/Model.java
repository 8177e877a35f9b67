/*
 * Builds one Mesh per entry of a data object's meshes list, then renders and deletes them together
 * in list order.
 */
package cbge.graphic;

import cbge.data.DList;
import cbge.data.DObject;

public class Model {
	
	public static final String MESHES = "meshes";
	
	private Mesh[]		meshes;
	
	// CONSTRUCTOR //////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Model(DObject model) {
		DList<DObject> meshes = model.get(MESHES);
		this.meshes = new Mesh[meshes.length()];
		for(int i = 0; i < this.meshes.length; i++)
			this.meshes[i] = new Mesh(meshes.get(i));
		
	}
	
	public void render(Shader shader) {
		for(Mesh mesh : meshes)
			mesh.render(shader);
		
	}
	
	public void delete() {
		for(Mesh mesh : meshes)
			mesh.delete();
		
	}
	
}
