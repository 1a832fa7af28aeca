/*
 * Shows the subdirectories of one Dir as a sortable Swing table with icon, name, total size and
 * percentage columns, plus one extra row for the files directly in that directory. The inner
 * DirTableModel reads the current Dir's cached children and stored sizes on every call, so the
 * numbers are only meaningful once calcSize has run on that Dir. Double-clicking a subdirectory
 * row makes it the shown directory and fires an "actDir" property change. A right-click opens a
 * FileActionMenu for the row's directory, and custom renderers draw the size as text and the
 * percentage as a bar.
 */
package ch.dorbevex.jdirsize.models;

import ch.dorbevex.jdirsize.main.FileActionMenu;
import ch.dorbevex.jdirsize.main.Toolbox;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class JDirTable extends JTable {
	// Column indices
	public static final int COL_IMG = 0;
	public static final int COL_NAME = 1;
	public static final int COL_SIZE = 2;
	public static final int COL_PERCENTAGE = 3;

	// Public:
	public JDirTable() {
		super();
		this.setModel(dirTableModel);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getColumnModel().getColumn(COL_IMG).setMaxWidth(30);
		// Rows can be reordered by the sorter, so every row taken from a mouse event goes through
		// convertRowIndexToModel before it reaches the model.
		TableRowSorter<DirTableModel> sorter = new TableRowSorter<>(dirTableModel);
		// The model's column class is Object, so without these comparators the sorter would
		// compare the values as text. With them, sizes compare as Long and percentages as Double,
		// so 9 sorts below 10 rather than above it.
		sorter.setComparator(COL_SIZE, new Comparator<Long>() {
			@Override
			public int compare(Long o1, Long o2) {
				return o1.compareTo(o2);
			}
		});
		sorter.setComparator(COL_PERCENTAGE, new Comparator<Double>() {
			@Override
			public int compare(Double o1, Double o2) {
				return o1.compareTo(o2);
			}
		});
		// Sort by percentage, descending
		sorter.toggleSortOrder(COL_PERCENTAGE);
		// The first toggle sorts ascending and the second switches to descending, so the largest
		// share starts at the top.
		sorter.toggleSortOrder(COL_PERCENTAGE);
		this.setRowSorter(sorter);

		// Mouse click detection
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getComponent().isEnabled()) {
					// Left double click
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						Point cell = e.getPoint();
						int row = rowAtPoint(cell);
						// Into this (subdir)
						Dir dir = dirTableModel.getDirAt(convertRowIndexToModel(row));
						if (dir != null) {
							Dir oldDir = dirTableModel.actDir;
							// setTopDir replaces both the model's top and current directory and
							// then reloads the whole table.
							setTopDir(dir);
							JDirTable.this.firePropertyChange("actDir", oldDir, dir);
						}
					}
				}
			}
			
			// Both press and release are checked because some platforms report the popup trigger
			// on press and others on release.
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
					int row = rowAtPoint(cell);
					//Select row
					JDirTable.this.getSelectionModel().setSelectionInterval(row, row);
					Dir dir = dirTableModel.getDirAt(convertRowIndexToModel(row));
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

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// column is a view index; the user may have dragged the columns into another order.
		if (convertColumnIndexToModel(column) == COL_SIZE) {
			return new SizeLabel();
		}
		if (convertColumnIndexToModel(column) == COL_PERCENTAGE) {
			return new PercentageBar();
		}
		return super.getCellRenderer(row, column);
	}

	public void setTopDir(Dir dir) {
		dirTableModel.setTopDir(dir);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Declaring Icon as the column class lets JTable's default icon renderer draw the folder
		// or leaf icon instead of its text.
		if (convertColumnIndexToModel(column) == COL_IMG)
			return Icon.class;
		return super.getColumnClass(column);
	}

	// Private:
	// Table model
	class DirTableModel extends AbstractTableModel {
		/**
		 * topDir is the directory set from outside, and actDir is the one whose children are
		 * listed; setTopDir sets both to the same Dir.
		 */
		private Dir topDir;
		private Dir actDir;
		private String[] columnNames = new String[] { "", "Path", "Size", "%" };

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (actDir != null) {
				// Rows below the child count show a child, and the last row, whose index equals
				// the child count, summarizes the files of actDir itself.
				if (actDir.getChildDirs() != null && rowIndex < actDir.getChildDirs().length) {
					Dir child = actDir.getChildDirs()[rowIndex];
					switch (columnIndex) {
					case COL_IMG: // Icon
						return MetalIconFactory.getTreeFolderIcon();
					case COL_NAME: // Filename
						return child.getName();
					case COL_SIZE: // Total Size
						return child.getTotalSize();
					case COL_PERCENTAGE:
						double result = 0;
						if (actDir.getTotalSize() > 0) {
							// The child's share of the parent's total: for example, 250 bytes in a
							// 1000-byte directory gives 25.0. A zero total keeps 0 and avoids
							// dividing by zero.
							result = (double) child.getTotalSize() / actDir.getTotalSize()*100d;
						}
						return result;
					}

				} else {
					switch (columnIndex) {
					case COL_IMG: // Icon
						return MetalIconFactory.getTreeLeafIcon();
					case COL_NAME: // Filename
						return "Files";
					case COL_SIZE: // Total Size
						return actDir.getFileSize();
					case COL_PERCENTAGE:
						double result = 0;
						if (actDir.getTotalSize() > 0) {
							result = (double) actDir.getFileSize() / actDir.getTotalSize()*100d;
						}
						return result;
					}
				}
			}
			// Reached when no directory is set, or for a column index outside the four.
			return null;
		}

		public Dir getDirAt(int index) {
			// The index is a model row; the index equal to the child count is the Files row and
			// yields null.
			if ((actDir != null) && (actDir.getChildDirs() != null) && (index < actDir.getChildDirs().length)) {
				return actDir.getChildDirs()[index];
			} else {
				return null;
			}
		}

		@Override
		public int getRowCount() {
			if ((actDir != null) && (actDir.getChildDirs() != null)) {
				// One row per subdirectory plus the Files row, so an empty or unset directory
				// still shows a single row.
				return (actDir.getChildDirs().length + 1);
			}
			return 1;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public void setTopDir(Dir dir) {
			topDir = dir;
			actDir = topDir;
			// Makes the table and its sorter re-read every row and sort again.
			fireTableDataChanged();
		}
	}

	// ***** Private data *****
	private DirTableModel dirTableModel = new DirTableModel();
	private FileActionMenu fileActionPopup = new FileActionMenu();

	// ***** Inner classes *****
	class PercentageBar extends JProgressBar implements TableCellRenderer {
		public PercentageBar() {
			super();
			this.setMinimum(0);
			this.setMaximum(100);
			this.setOrientation(JProgressBar.HORIZONTAL);
			this.setStringPainted(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			if (value != null) {
				// The bar shows the truncated integer while the text keeps one decimal, so 25.7
				// fills the bar to 25 and prints 25.7%.
				this.setValue(((Double) value).intValue());
				this.setString(String.format("%.1f%%", value));
			} else {
				this.setValue(0);
				this.setString("0%");
			}
			return this;
		}

	}

	class SizeLabel extends JLabel implements TableCellRenderer {
		public SizeLabel() {
			super();
			// Opaque, so the background chosen below is actually painted.
			this.setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			if (value instanceof Long) {
				this.setText(Toolbox.getSizeNormalized((Long) value));
			} else {
				this.setText("0");
			}
			this.setBackground(isSelected ? JDirTable.this.getSelectionBackground() : JDirTable.this.getBackground());
			this.setForeground(isSelected ? JDirTable.this.getSelectionForeground() : JDirTable.this.getForeground());
			return this;
		}

	}
}
