/*
 * Runs the command-line Test entry point with no arguments and checks that it reports, on standard
 * error, an IOException saying a fixed folder is not a directory.
 */
package ch.dorbevex.jdirsize.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class TestMainTest {

	@Test
	public void reportsAMissingFolder() {
		// Skipped wherever that folder exists.
		assumeFalse(new File("/Users/sampleuser/Dropbox/").exists());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			// Fully qualified because Test alone would not name this class here.
			ch.dorbevex.jdirsize.main.Test.main(new String[0]);
		} finally {
			System.setErr(stderr);
		}
		assertTrue(err.toString(), err.toString().startsWith(
				"java.io.IOException: Is not a directory: /Users/sampleuser/Dropbox/"));
	}
}
