/*
 * Drives the model editor's import as a user would and checks the labels it lists. The first item
 * of the first menu is clicked, the file chooser is found among the showing windows, and a file is
 * selected. The test then waits until the title and labels update. All Swing reads go through
 * onEdt, and every wait polls through await. A second import must replace the first import's
 * labels.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (run under Xvfb): drives File > Import and its file chooser as a user would.
 */
class ModelEditorTest {
	
	private static final String TRIANGLE = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n";
	
	@TempDir
	Path dir;
	
	/**
	 * Depth-first search that also looks inside matching containers.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for(Component c : container.getComponents()) {
			if(type.isInstance(c)) found.add(type.cast(c));
			if(c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}
	
	/**
	 * Runs the supplier on the event thread and hands its result back to the calling thread.
	 */
	private static <T> T onEdt(Supplier<T> supplier) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
		return result.get();
	}
	
	/**
	 * A null result means "not ready yet"; 200 polls 50 ms apart give roughly ten seconds.
	 */
	private static <T> T await(Supplier<T> supplier) throws Exception {
		for(int i = 0; i < 200; i++) {
			T t = onEdt(supplier);
			if(t != null) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
	
	private static List<String> labels(JFrame f) throws Exception {
		return onEdt(() -> find(f.getContentPane(), JLabel.class).stream().map(l -> l.getText().trim()).toList());
	}
	
	private static void importFile(JFrame f, File file) throws Exception {
		// invokeLater lets the test thread go on to look for the chooser while the click is still
		// being handled.
		SwingUtilities.invokeLater(() -> f.getJMenuBar().getMenu(0).getItem(0).doClick());
		JFileChooser fc = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.flatMap(w -> find(w, JFileChooser.class).stream()).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		// The expected title keeps only the name before the first dot, so "one.part.obj" gives
		// "one".
		String title = "CBGE Model Editor - " + file.getName().split("\\.")[0];
		// Waits until the title has changed, the chooser has closed and at least one label exists.
		await(() -> title.equals(f.getTitle()) && !fc.isShowing() && !find(f.getContentPane(), JLabel.class).isEmpty() ? f : null);
	}
	
	@Test
	void importListsEachMeshAndASecondImportReplacesIt() throws Exception {
		// The second object's indices continue the file's global numbering: vertices 4 to 7 and
		// the second normal. Its quad becomes count 6, and the triangle gives count 3.
		Files.writeString(dir.resolve("two.obj"), "o first\n" + TRIANGLE + "o second\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\nvn 0 0 1\nf 4//2 5//2 6//2 7//2\n");
		Files.writeString(dir.resolve("one.part.obj"), TRIANGLE);
		// The editor is started on the event thread.
		SwingUtilities.invokeAndWait(() -> ModelEditor.main(new String[0]));
		JFrame f = (JFrame) await(() -> Arrays.stream(Frame.getFrames()).filter(w -> w.getTitle().startsWith("CBGE Model Editor")).findFirst().orElse(null));
		try {
			importFile(f, dir.resolve("two.obj").toFile());
			assertEquals(List.of("Mesh 0: count 3", "attrib model_position, size 3", "attrib model_normal, size 3",
					"Mesh 1: count 6", "attrib model_position, size 3", "attrib model_normal, size 3"), labels(f));
			
			importFile(f, dir.resolve("one.part.obj").toFile());
			assertEquals("CBGE Model Editor - one", f.getTitle());
			assertEquals(List.of("Mesh 0: count 3", "attrib model_position, size 3", "attrib model_normal, size 3"), labels(f));
		} finally {
			// Disposed even when an assertion fails.
			SwingUtilities.invokeAndWait(f::dispose);
		}
	}
	
}
