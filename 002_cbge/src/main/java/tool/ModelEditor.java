/*
 * A Swing tool that imports a model file through Import.read and lists each mesh's index count,
 * attribute names and sizes, and texture strings in a scrolling panel. Its state lives in static
 * fields. main builds the frame and the File > Import menu. assimp lets the user pick a file, sets
 * name and model from it, and then calls setup, which rebuilds the panel from that model. setup
 * reads model without checking it, so it must run only after a model has been imported.
 */
package tool;

import cbge.data.DList;
import cbge.data.DObject;
import cbge.data.DPrimitives.DInt;
import cbge.data.DPrimitives.DString;
import cbge.graphic.Mesh;
import cbge.graphic.Model;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ModelEditor {

	private static final String title = "CBGE Model Editor - ";
	/**
	 * A single static chooser keeps its current directory between dialogs, starting from the
	 * working directory.
	 */
	private static JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
	private static JFrame f;
	private static String name;
	private static DObject model;
	
	public static void main(String[] args) {
		f = new JFrame();
		
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(800, 600);
		f.setTitle(title + "none");
		
		JMenuBar bar = new JMenuBar();
		
		JMenu file = new JMenu("File");
		JMenuItem assimp = new JMenuItem("Import");
		assimp.addActionListener((e) -> assimp(e));
		file.add(assimp);
		
		bar.add(file);
		
		f.setJMenuBar(bar);
		f.setVisible(true);
	}
	
	private static void setup() {
		f.setTitle(title + name);
		// Clears the frame's contents, keeping its menu bar, before rebuilding them for the newly
		// imported model.
		f.getContentPane().removeAll();
		
		JPanel tab = new JPanel();
		tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
		DList<DObject> meshes = model.get(Model.MESHES);
		for (int i = 0; i < meshes.length(); i++) {
			DObject mesh = meshes.get(i);
			// COUNT is the index count, three per triangle, not the vertex count.
			tab.add(new JLabel("Mesh " + i + ": count " + mesh.<DInt>get(Mesh.COUNT).v));
			mesh.<DList<DObject>>get(Mesh.ATTRIBUTES).foreach((a) -> tab.add(new JLabel("    attrib " + a.<DString>get(Mesh.ATTRIB_NAME).v() + ", size " + a.<DInt>get(Mesh.ATTRIB_SIZE).v)));
			mesh.<DList<DString>>get(Mesh.TEXTURES).foreach((t) -> tab.add(new JLabel("    texs " + t.v())));
		}
		
		JScrollBar scroll = new JScrollBar();
		JScrollPane pane = new JScrollPane(tab);
		pane.setVerticalScrollBar(scroll);
		f.getContentPane().add(pane);
		f.revalidate();
		f.repaint();
	}
	
	private static void assimp(ActionEvent e) {
		int ret = fc.showOpenDialog(f);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Keeps the text before the first dot. For example, "crate.v2.obj" becomes "crate".
			name = file.getName().split("\\.")[0];
			// Backslashes become '/', so Import.read can find the directory on Windows paths. For
			// example, "C:\m\a.obj" becomes "C:/m/a.obj".
			model = Import.read(file.getAbsolutePath().replaceAll("\\\\", "/"));
			setup();
		}
	}
	
}
