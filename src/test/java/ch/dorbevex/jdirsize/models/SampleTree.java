package ch.dorbevex.jdirsize.models;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The folder tree the tests calculate: 5600 bytes in all. Files: 100, big: 5000 (deep: 2000),
 * small: 500, empty: 0, and a symlinked file and folder that count 0.
 */
public class SampleTree {

	public static File make(File root) throws IOException {
		write(new File(root, "top.txt"), 100);
		write(new File(root, "big/b1"), 3000);
		write(new File(root, "big/deep/d1"), 2000);
		write(new File(root, "small/s1"), 500);
		new File(root, "empty").mkdir();
		Files.createSymbolicLink(new File(root, "linkfile").toPath(), new File(root, "top.txt").toPath());
		Files.createSymbolicLink(new File(root, "linkdir").toPath(), new File(root, "big").toPath());
		return root;
	}

	public static void write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[bytes]);
	}

	public static Dir child(Dir parent, String name) {
		for (Dir dir : parent.getChildDirs()) {
			if (dir.getName().equals(name)) {
				return dir;
			}
		}
		throw new AssertionError("No child dir " + name + " in " + parent);
	}
}
