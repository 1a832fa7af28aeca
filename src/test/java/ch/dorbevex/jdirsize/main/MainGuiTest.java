/*
 * Exercises the main window end to end: each test builds the sample folder tree, opens the window
 * on the Swing event thread, picks the sample folder through a file chooser and then checks the
 * table, tree, status labels and renderers. Test code runs on the JUnit thread and reaches Swing
 * only through onEdt, while waitFor polls a condition on the event thread until it yields a
 * non-null result. The table and tree fields are filled once per test from the shown frame and
 * shared by every helper, so showGui must run before anything touches them.
 */
package ch.dorbevex.jdirsize.main;

import static ch.dorbevex.jdirsize.models.SampleTree.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dorbevex.jdirsize.models.Dir;
import ch.dorbevex.jdirsize.models.JDirTable;
import ch.dorbevex.jdirsize.models.JDirTree;
import ch.dorbevex.jdirsize.models.SampleTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window as createAndShowGUI shows it. */
public class MainGuiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private Locale locale;
	private JDirTable table;
	private JDirTree tree;

	@Before
	public void showGui() throws Exception {
		// The default locale is saved and forced to US so sizes format with a dot, such as
		// 5.000kB; closeGui puts the saved one back.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		root = SampleTree.make(tmp.newFolder("root"));
		// The window is built on the event thread, and the first JDirTable and JDirTree found in
		// it are kept for the helpers.
		onEdt(new Callable<Object>() {
			public Object call() {
				MainGui.createAndShowGUI();
				table = find(MainGui.frame, JDirTable.class).get(0);
				tree = find(MainGui.frame, JDirTree.class).get(0);
				return null;
			}
		});
	}

	@After
	public void closeGui() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				MainGui.frame.dispose();
				return null;
			}
		});
		Locale.setDefault(locale);
	}

	@Test
	public void choosingAFolderCalculatesIt() throws Exception {
		chooseRoot(button("Select Dir..."));
		onEdt(new Callable<Object>() {
			public Object call() {
				// Rows come sorted by size, largest first: big 5000, small 500 and the root's own
				// Files 100. Empty and linkdir both weigh 0, so only their set is checked, not
				// their order.
				assertEquals(Arrays.asList("big", "small", "Files"), column(JDirTable.COL_NAME).subList(0, 3));
				assertEquals(new HashSet<Object>(Arrays.asList("empty", "linkdir")),
						new HashSet<Object>(column(JDirTable.COL_NAME).subList(3, 5)));
				assertEquals(Arrays.<Object>asList(5000L, 500L, 100L, 0L, 0L), column(JDirTable.COL_SIZE));
				List<Object> percent = column(JDirTable.COL_PERCENTAGE);
				// Percentages are relative to the 5600-byte total, so 5000 bytes gives 5000 * 100
				// / 5600 = 5000 / 56, about 89.29.
				assertEquals(5000 / 56.0, (Double) percent.get(0), 1e-9);
				assertEquals(500 / 56.0, (Double) percent.get(1), 1e-9);
				assertEquals(100 / 56.0, (Double) percent.get(2), 1e-9);
				assertEquals(0.0, (Double) percent.get(4), 0);
				assertEquals(root.getAbsolutePath(), ((Dir) tree.getModel().getRoot()).getAbsolutePath());
				assertEquals(root.getAbsolutePath(), find(MainGui.frame, JTextField.class).get(0).getText());
				assertTrue(button("Calculate!").isEnabled());

				// Dragging "%" to the front must keep each column's renderer.
				table.moveColumn(3, 0);
				// With the percentage column at view index 0, the former columns 0 to 2 shift one
				// place right, so the checks use view indices: a progress bar first, then an icon,
				// the name and the formatted size.
				assertTrue(table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0) instanceof JProgressBar);
				assertTrue(((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getIcon() != null);
				assertEquals("big", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText());
				assertEquals("5.000kB", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText());
				return null;
			}
		});
	}

	@Test
	public void treeSelectionAndDoubleClickBrowse() throws Exception {
		// Here the folder is chosen through the first item of the first menu instead of the Select
		// Dir... button.
		chooseRoot(MainGui.frame.getJMenuBar().getMenu(0).getItem(0));
		onEdt(new Callable<Object>() {
			public Object call() {
				Dir top = (Dir) tree.getModel().getRoot();
				Dir big = child(top, "big");
				// Selecting big makes the table list big's contents, its own Files (3000) before
				// deep (2000), and the status shows big's total of 5000 bytes.
				tree.setSelectionPath(new TreePath(new Object[] { top, big }));
				assertEquals(Arrays.asList("Files", "deep"), column(JDirTable.COL_NAME));
				assertStatus(big.getPath() + ": ", "5.000kB");

				int row = column(JDirTable.COL_NAME).indexOf("deep");
				Rectangle cell = table.getCellRect(row, JDirTable.COL_NAME, true);
				// A click event with a count of 2, two pixels inside deep's name cell, is
				// dispatched straight to the table, so its handling runs within this event-thread
				// call.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
				Dir deep = child(big, "deep");
				// The double-click must select deep in the tree; deep has no subfolders, so the
				// table shows only its Files row of 2000 bytes.
				assertEquals(new TreePath(new Object[] { top, big, deep }), tree.getSelectionPath());
				assertEquals(Arrays.asList("Files"), column(JDirTable.COL_NAME));
				assertEquals(Arrays.<Object>asList(2000L), column(JDirTable.COL_SIZE));
				assertStatus(deep.getPath() + ": ", "2.000kB");
				return null;
			}
		});
	}

	/** Presses the trigger, approves the sample folder and waits until its calculation is shown. */
	private void chooseRoot(final AbstractButton trigger) throws Exception {
		// The click is queued with invokeLater rather than run through onEdt, so this thread does
		// not wait on it and can go on to find the chooser it opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				trigger.doClick();
			}
		});
		// Scans every window for a showing one that contains a JFileChooser; returning null keeps
		// waitFor polling.
		final JFileChooser chooser = waitFor(new Callable<JFileChooser>() {
			public JFileChooser call() {
				for (Window w : Window.getWindows()) {
					List<JFileChooser> choosers = find(w, JFileChooser.class);
					if (w.isShowing() && !choosers.isEmpty()) {
						return choosers.get(0);
					}
				}
				return null;
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				chooser.setSelectedFile(root);
				chooser.approveSelection();
				return null;
			}
		});
		// The calculation counts as shown only when no JDialog is showing, the tree has a root and
		// the table holds the five rows of the sample root.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return null;
					}
				}
				return tree.getModel().getRoot() != null && table.getRowCount() == 5 ? true : null;
			}
		});
	}

	/**
	 * Collects one column in table row order; col is a view index, so after moveColumn it names a
	 * different model column.
	 */
	private List<Object> column(int col) {
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(table.getValueAt(row, col));
		}
		return values;
	}

	/**
	 * Passes only if one label in the frame reads exactly path and one reads exactly size; on
	 * failure the message lists every label text.
	 */
	private void assertStatus(String path, String size) {
		List<String> texts = new ArrayList<>();
		for (JLabel label : find(MainGui.frame, JLabel.class)) {
			texts.add(label.getText());
		}
		assertTrue(texts.toString(), texts.contains(path) && texts.contains(size));
	}

	/**
	 * Returns the first button, in the depth-first order of find, whose text equals the given one.
	 */
	private AbstractButton button(String text) {
		for (AbstractButton b : find(MainGui.frame, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * Walks the component tree depth first, listing each match before the matches inside it.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Because FutureTask records any exception thrown by task, assertion failures on the event
	 * thread reach the caller through get as an ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/**
	 * Reruns condition on the event thread every 50 ms for up to 20 seconds; a non-null result
	 * ends the wait, so conditions signal not yet by returning null, never false.
	 */
	private static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T result = onEdt(condition);
			if (result != null) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
