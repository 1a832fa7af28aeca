package ch.dorbevex.jdirsize.models;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * A Dir is always an existing directory, because the constructor rejects anything else. Child
 * directories are listed lazily and cached. Sizes are cached until calcSize(true) is called.
 */
public class Dir extends File {
	// Public
//	 Public constructor:
	public Dir(String path) throws IOException {
		super(path);
		if (!isDirectory()) {
			throw new IOException("Is not a directory: " + path);
		}
	}

	/**
	 * Total size of this and all child directories
	 * 
	 * @return
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Size of all files in this directory
	 * 
	 * @return
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Retrieve all child directories (null for symlinks or if there are none)
	 * 
	 * @return
	 */
	public Dir[] getChildDirs() {
		// Skip symlinks (avoid loops)
		try {
			// A symlinked directory reports no children, so the tree never descends through a link
			// and cannot loop. A failed link check is treated the same way.
			if (isSymlink(this)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}

		// The listing is read only once. Later changes on disk are not seen until clean() drops
		// the cache.
		if (childDirs == null) {
			//not yet read
			//List directories
			File[] fileList = this.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname != null && pathname.isDirectory()) {
						return true;
					}
					return false;
				}
			});
			if (fileList != null && fileList.length > 0) {
				childDirs = new Dir[fileList.length];
				int i = 0;
				for (File f : fileList) {
					try {
						Dir d = new Dir(f.getAbsolutePath());
						d.parentDir = this;
						childDirs[i++] = d;
					} catch (IOException e) {
						//Ignore. Seems the directories weren't even there.
					}
				}
			}
		}
		return childDirs;
	}

	/**
	 * Calculate of this and all children Dirs
	 * 
	 * @return the total size
	 */
	public long calcSize() {

		// isCancelled is static, so one cancel() stops the calculation on every Dir. It stays set
		// until some calcSize(true) clears it.
		if (isCancelled) {
			return 0;
		}

		if (calculated) {
			// totalSize already calculated
			return totalSize;
		}

		try {
			// Symlinked directories, and directories whose link status cannot be resolved, count
			// as 0 bytes.
			if (isSymlink(this)) {
				//Skip
				return 0;
			}
		} catch (IOException e) {
			return 0; 
		}
		
		File[] files = this.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if (file != null && file.isFile()) {
					return true;
				} else {
					return false;
				}
			}
		});
		Dir[] dirs = getChildDirs();

		// Reset sum
		totalSize = 0;
		fileSize = 0;

		if (files != null) {
			for (File file : files) {
				if (isCancelled) {
					//Cancelled
					break;
				}
				try {
					// Symlinked files are skipped, so a file reached through a link is not counted
					// twice.
					if (isSymlink(file)) {
						continue;
					}
				} catch (IOException e) {
					continue;
				}				

				totalSize += file.length();
				fileSize += file.length();
			}
		}

		if (dirs != null) {
			for (Dir child : dirs) {
				if (isCancelled) {
					//Cancelled
					break;
				}

				// Recursion depth equals the directory depth. Children already calculated return
				// their cached total.
				totalSize += child.calcSize();
			}
		}

		//Mark as calculated
		calculated = true;
		
		return totalSize;
	}

	/**
	 * Calculate of this and all children. First reset old sizes and child lists, so all is read
	 * from disk again.
	 * 
	 * @return
	 */
	public long calcSize(boolean reset) {
		if (reset) {
			// Reset sums; the children are listed anew, so none keeps an old total
			clean();
			calculated = false;
			isCancelled = false;
		}
		return calcSize();
	}

	// Print the caluculated tree to stdout
	public void printTree() {
		printTree("");
	}

	private void printTree(String prefix) {
		// The first call computes the whole subtree. After that the totals come from the cache.
		calcSize();
		if (prefix == null) {
			prefix = "";
		}
		System.out.println(prefix + this.getName() + " Total: " + totalSize + ", Files: " + fileSize);
		Dir[] dirs = getChildDirs();
		if (dirs != null) {
			for (Dir child : dirs) {
				child.printTree(prefix+"   ");
			}
		}
	}
	
	/**
	 * Returns true if the file in the argument is a link.
	 * Avoid loops by not descending into symlinks
	 * @param file File to check
	 * @return true if the file is a link
	 * @throws IOException
	 */
	public static boolean isSymlink(File file) throws IOException {
	      //test for null
	      if (file == null) throw new NullPointerException("File must not be null");
	      File canon;
	      // A path with no parent is compared as it is. Otherwise the parent is resolved first, so
	      // only the last path element decides. For example, with /a/l linking to /a/t, /a/l/f is
	      // not a link, but /a/l itself is.
	      if (file.getParent() == null) {
	          canon = file;
	      } else {
	          File canonDir = file.getParentFile().getCanonicalFile();
	          canon = new File(canonDir, file.getName());
	      }
	      //compare the absolute file to the cannonical one
	      return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	  }
	public static void cancel() {
		isCancelled = true;
	}
	/**
	 * Drops the cached child lists recursively, so the next getChildDirs() reads the disk again.
	 * This Dir's own sizes stay cached.
	 */
	public void clean() {
		if (childDirs != null) {
			for (Dir dir : childDirs) {
				dir.parentDir = null;
				dir.clean();
			}
			childDirs = null;
		}
	}
	@Override
	public String toString() {
		//If top level return user readable path
		if (parentDir == null) {
			return super.toString();
		}
		//else, return the directory
		return this.getName();
	}
	
	// Private data
	private static volatile boolean isCancelled = false; //If isCancelled, stop calculating
	private Dir parentDir = null; //Parent directory, null if root
	private Dir[] childDirs = null; //Children directories, null if none
	private long totalSize = 0; //Total Size
	private long fileSize = 0; //Size of files in this directory
	private boolean calculated = false; //true if size already calculated
}
