/*
 * Checks Dir against the tree SampleTree builds: recursive totals, refusal of paths that are not
 * folders, the cancel flag, caching of sizes and child lists until calcSize(true) or clean, and
 * the printed tree.
 */
package ch.dorbevex.jdirsize.models;

import static ch.dorbevex.jdirsize.models.SampleTree.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;

	@Before
	public void makeTree() throws IOException {
		root = SampleTree.make(tmp.newFolder("root"));
	}

	@Test
	public void totalsAddUpAndSymlinksCountZero() throws IOException {
		Dir dir = new Dir(root.getPath());
		// 5600 is the root's own 100 plus big 5000, small 500, empty 0 and linkdir 0; the
		// symlinked file adds nothing to the root's 100.
		assertEquals(5600, dir.calcSize(true));
		assertEquals(5600, dir.getTotalSize());
		assertEquals(100, dir.getFileSize());
		Dir big = child(dir, "big");
		assertEquals(5000, big.getTotalSize());
		assertEquals(3000, big.getFileSize());
		assertEquals(2000, child(big, "deep").getTotalSize());
		assertEquals(500, child(dir, "small").getTotalSize());
		assertEquals(0, child(dir, "empty").getTotalSize());
		Dir linkdir = child(dir, "linkdir");
		assertEquals(0, linkdir.getTotalSize());
		// The symlinked folder is not descended: it has no child list at all rather than an empty
		// one.
		assertNull(linkdir.getChildDirs());
	}

	@Test
	public void aPathThatIsNoFolderIsRefused() {
		// Both an ordinary file and a path that does not exist must raise an IOException whose
		// message ends with that path.
		for (String path : new String[] { new File(root, "top.txt").getPath(), new File(root, "missing").getPath() }) {
			try {
				new Dir(path);
				throw new AssertionError("accepted " + path);
			} catch (IOException e) {
				assertTrue(e.getMessage().endsWith(path));
			}
		}
	}

	@Test
	public void cancelStopsAndCalcSizeTrueClearsIt() throws IOException {
		Dir dir = new Dir(root.getPath());
		// cancel is called on the class, not on dir, yet calcSize() then returns 0; calcSize(true)
		// clears the flag and counts all 5600 bytes.
		Dir.cancel();
		assertEquals(0, dir.calcSize());
		assertEquals(5600, dir.calcSize(true));
	}

	@Test
	public void calcSizeTrueReadsChangedFilesBelowAgain() throws IOException {
		Dir dir = new Dir(root.getPath());
		assertEquals(5600, dir.calcSize(true));
		// Adding 400 bytes under deep changes nothing until calcSize(true) rereads, giving 6000 in
		// all and 2400 for deep.
		SampleTree.write(new File(root, "big/deep/d2"), 400);
		assertEquals("cached until reset", 5600, dir.calcSize());
		assertEquals(6000, dir.calcSize(true));
		assertEquals(2400, child(child(dir, "big"), "deep").getTotalSize());
	}

	@Test
	public void cleanMakesGetChildDirsReadTheDiskAgain() throws IOException {
		Dir dir = new Dir(root.getPath());
		assertEquals(4, dir.getChildDirs().length);
		// getChildDirs keeps its first listing, so the new folder shows only after clean, raising
		// the count from 4 to 5.
		new File(root, "new").mkdir();
		assertEquals(4, dir.getChildDirs().length);
		dir.clean();
		assertEquals(5, dir.getChildDirs().length);
	}

	@Test
	public void printTreePrintsEachFolderWithItsTotals() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			new Dir(root.getPath()).printTree();
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString();
		// Each folder prints as its name followed by Total and Files, indented three spaces per
		// level below the root.
		assertTrue(printed, printed.startsWith("root Total: 5600, Files: 100" + System.lineSeparator()));
		assertTrue(printed, printed.contains("\n   big Total: 5000, Files: 3000"));
		assertTrue(printed, printed.contains("\n      deep Total: 2000, Files: 2000"));
		assertTrue(printed, printed.contains("\n   small Total: 500, Files: 500"));
		assertTrue(printed, printed.contains("\n   empty Total: 0, Files: 0"));
		assertTrue(printed, printed.contains("\n   linkdir Total: 0, Files: 0"));
		// Six lines: root, big, deep, small, empty and linkdir; split drops the empty string after
		// the final line break.
		assertEquals(printed, 6, printed.split("\n").length);
	}
}
