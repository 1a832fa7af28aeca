/*
 * Console check that builds a Dir for a fixed path, prints the size from calcSize, then prints the
 * tree.
 */
package ch.dorbevex.jdirsize.main;

import ch.dorbevex.jdirsize.models.Dir;

import java.io.IOException;

public class Test {

	public static void main(String[] args) {
		

		try {

			// Neu anlegen und sofort rekursiv listen lassen
			Dir dir = new Dir("/Users/sampleuser/Dropbox/");

			long size = dir.calcSize();
			
			System.out.println(size);
			dir.printTree();

			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
