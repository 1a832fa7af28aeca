/*
 * Shows a Dir and its subdirectories as a Swing tree backed by the inner DirTreeModel. The model
 * asks each Dir for its cached child array, so a directory is listed from disk the first time its
 * children are requested. setTopDir swaps the root and tells every registered listener that the
 * whole structure changed. A right-click selects the row under the mouse and opens a
 * FileActionMenu for that directory.
 */
package ch.dorbevex.jdirsize.models;

import ch.dorbevex.jdirsize.main.FileActionMenu;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class JDirTree extends JTree {
	public JDirTree() {
		super();
		this.setModel(model);
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		//Mouse events
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showFilePopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				showFilePopup(e);
			}
			
			private void showFilePopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					Point cell = e.getPoint();
					int row = JDirTree.this.getRowForLocation(cell.x, cell.y);
					//Select row
					JDirTree.this.setSelectionRow(row);
					// The node is read back from the selection; this model only hands out Dir
					// objects, so the cast holds.
					TreePath path = JDirTree.this.getSelectionPath();
					Dir dir = path != null ? (Dir) path.getLastPathComponent() : null;
					if (dir != null) {
						//Pass directory to pop-up
						fileActionPopup.setDir(dir);
						//Show pop-up menu
						fileActionPopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}			
			}
		});
	}

	public void setTopDir(Dir topDir) {
		model.setRootDir(topDir);
	}

	// ***** Private:
	DirTreeModel model = new DirTreeModel();
	FileActionMenu fileActionPopup = new FileActionMenu();

	// ***** Inner class
	class DirTreeModel implements TreeModel {
		public Dir getRootDir() {
			return rootDir;
		}

		public void setRootDir(Dir rootDir) {
			this.rootDir = rootDir;
			// The event's path holds only the new root, which marks everything under it as
			// changed.
			TreeModelEvent event = new TreeModelEvent(JDirTree.this, new TreePath(this.rootDir));
			for (TreeModelListener listener : modelListeners) {
				listener.treeStructureChanged(event);
			}
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			// Duplicate registrations are ignored, so each listener gets one event per change.
			if (!modelListeners.contains(l)) {
				modelListeners.add(l);
			}
		}

		@Override
		public Object getChild(Object parent, int index) {
			if (parent instanceof Dir) {
				Dir parentDir = (Dir) parent;
				if ((parentDir.getChildDirs() != null) && (index < parentDir.getChildDirs().length)) {
					return parentDir.getChildDirs()[index];
				}
			}
			return null;
		}

		@Override
		public int getChildCount(Object parent) {
			if (parent instanceof Dir) {
				Dir parentDir = (Dir) parent;
				if (parentDir.getChildDirs() != null) {
					return parentDir.getChildDirs().length;
				}
			}
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent instanceof Dir) {
				Dir parentDir = (Dir) parent;
				if (parentDir.getChildDirs() != null) {
					int index = 0;
					for (Dir child2 : parentDir.getChildDirs()) {
						// Identity comparison works because Dir caches its child array, so the
						// same instances come back on every call until clean.
						if (child == child2) {
							return index;
						}
						index++;
					}
				}
			}
			return 0;
		}

		@Override
		public Object getRoot() {
			return getRootDir();
		}

		@Override
		public boolean isLeaf(Object node) {
			// Every node reports itself as a non-leaf and so shows an expand handle; expanding one
			// without subdirectories simply shows no children.
			return false;
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			modelListeners.remove(l);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}
		
		// ***** Private:
		private Dir rootDir = null;
		private List<TreeModelListener> modelListeners = new Vector<TreeModelListener>();
		

	}
	
	
}
