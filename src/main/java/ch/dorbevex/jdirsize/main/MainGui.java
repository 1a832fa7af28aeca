/*
 * Main window that lets the user choose a directory and shows its size breakdown in a tree and a
 * table. An accepted choice replaces topDir and fires a "topDir" event to this frame's own
 * listener. That listener shows the path and starts a background size calculation behind a modal
 * progress dialog. When the worker finishes, its Dir goes to both the tree and the table. After
 * that, a tree selection reloads the table, and an "actDir" event from the table extends the tree
 * selection by that child, keeping both views and the status labels in step.
 */
package ch.dorbevex.jdirsize.main;

import ch.dorbevex.jdirsize.models.Dir;
import ch.dorbevex.jdirsize.models.JDirTable;
import ch.dorbevex.jdirsize.models.JDirTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class MainGui extends JFrame 
							implements PropertyChangeListener, TreeSelectionListener {

	private List<Image> iconList = new ArrayList<Image>();
	/**
	 * Static because createAndShowGUI assigns it only after the constructor returns; it owns the
	 * chooser and progress dialogs and is null until then.
	 */
	static JFrame frame;
	private JDirTable resultTable;
	/**
	 * Null until the first accepted choice, which keeps Calculate disabled; startCalc dereferences
	 * it without a check.
	 */
	private Dir topDir = null;
	private JTextField rootDirTextfield;
	private JButton btnCalculate;
	private JButton btnSelectDir;
	
	private JFileChooser dirChooser = new JFileChooser();
	
	// Propertychangesupport für interne Events
	private PropertyChangeSupport mPcs = new PropertyChangeSupport(this);
	private JDirTree dirTree;
	private JSplitPane mainPanel;
	private JLabel lblActDir; 
	private JLabel lblActDirSize;
	
	public MainGui()
	{
		// Image loader
		Toolkit mToolkit = Toolkit.getDefaultToolkit();
		// Toolkit.getImage resolves these names against the working directory and loads lazily, so
		// a missing file raises no error here.
		iconList.add(mToolkit.getImage("ich72.png"));
		iconList.add(mToolkit.getImage("ich64.png"));
		iconList.add(mToolkit.getImage("ich48.png"));
		iconList.add(mToolkit.getImage("ich32.png"));
		iconList.add(mToolkit.getImage("ich16.png"));
		setIconImages(iconList);
		
		setTitle("jDirSize");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		setPreferredSize(new Dimension(800, 600));
		
		// Eigenen Listener als lokale Property registieren
		mPcs.addPropertyChangeListener(this);
		
		// Main menu
		JMenuBar menuBar = new JMenuBar();
		MainMenu mainMenu = new MainMenu();		
		// The menu forwards its Select Dir item here, so the menu and the button share one path.
		mainMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectDir();
			}
		});
		menuBar.add(mainMenu);
		setJMenuBar(menuBar);
		
		// Main gui
		getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(5, 0));
		
		JLabel label = new JLabel("Top dir:");
		panel.add(label, BorderLayout.WEST);
		
		rootDirTextfield = new JTextField();
		rootDirTextfield.setEditable(false);
		panel.add(rootDirTextfield, BorderLayout.CENTER);
		rootDirTextfield.setColumns(10);
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.EAST);
		
		btnSelectDir = new JButton("Select Dir...");
		btnSelectDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectDir();
			}
		});
		panel_1.add(btnSelectDir);
		
		btnCalculate = new JButton("Calculate!");
		btnCalculate.setEnabled(false);
		btnCalculate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				startCalc();
			}
		});
		panel_1.add(btnCalculate);
		
		JPanel statusPanel = new JPanel();
		((FlowLayout) statusPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		
		lblActDir = new JLabel("");
		statusPanel.add(lblActDir);
	
		lblActDirSize = new JLabel("");
		statusPanel.add(lblActDirSize);
		
				
		resultTable = new JDirTable();
		// The table reports the directory the user drills into as an "actDir" property change.
		resultTable.addPropertyChangeListener(this);
		JScrollPane dirScrollPane = new JScrollPane(resultTable);
		resultTable.setFillsViewportHeight(true);
		
		dirTree = new JDirTree();
		dirTree.addTreeSelectionListener(this);
    dirTree.setRootVisible(true);
		// Only the width is forced to 200; the height keeps the tree's own minimum.
		dirTree.setMinimumSize(new Dimension(200, dirTree.getMinimumSize().height));
		JScrollPane dirTreeScrollPane = new JScrollPane(dirTree);
		dirTreeScrollPane.setMinimumSize(new Dimension(250, 250));
		
		// Splitpane
    mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dirTreeScrollPane, dirScrollPane);
		getContentPane().add(mainPanel, BorderLayout.CENTER);		
			
	}
	
	private void selectDir()
	{
		dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Dialog starten und Auswahl überprüfen etc.
		int returnVal = dirChooser.showOpenDialog(frame);
		if(returnVal == JFileChooser.APPROVE_OPTION) {				
			File selecteddir = dirChooser.getSelectedFile();
			if (selecteddir.isDirectory())
			{										
				
				Dir oldDir = topDir;
				
				// Altes top dir aufräumen, neues setzen und OldValue -> new value Event werfen
				try {
          // The previous Dir is cleaned before being replaced; on the first choice there is none.
          if(topDir!=null)
					  topDir.clean();
					topDir = new Dir(selecteddir.getAbsolutePath());
				
				} catch (IOException e) {
					e.printStackTrace();
				}				
				// Handled by this frame's propertyChange, which enables Calculate and starts the
				// calculation.
				mPcs.firePropertyChange("topDir", oldDir, topDir);
				
			}			
		}		
	}
	
	/**
	 * Create the GUI and show it. For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	public static void createAndShowGUI() {		
		//Create and set up the window.
		frame = new MainGui();
		 
		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		try {
			UIManager.setLookAndFeel(
			        UIManager.getSystemLookAndFeelClassName());
			
			// These properties ask the macOS look and feel to use the screen menu bar and name the
			// application menu.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "jDirSize");
		    
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		 
	    
		// Swing requires the frame to be built on the event dispatch thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		// Events from mPcs carry this frame as source, and table events carry resultTable, so the
		// source picks the branch.
		if(arg0.getSource() == this)
		{
			if(arg0.getPropertyName().equals("topDir"))
			{
				// Erste Ansicht aktualisieren, Berechnungsbutton de/aktivieren
				
				if(topDir != null)
				{
					btnCalculate.setEnabled(true);
					rootDirTextfield.setText(topDir.getAbsolutePath());				
					// A new top directory is calculated at once, without waiting for the Calculate
					// button.
					startCalc();
				}
				else
				{
					btnCalculate.setEnabled(false);
				}			
			}
		}		

		if(arg0.getSource() == resultTable)
		{

      if( arg0.getPropertyName().equals("actDir") && arg0.getNewValue() instanceof Dir)
      {
      	Dir dir = (Dir) arg0.getNewValue();
      	// Assumes the table's dir is a child of the node selected in the tree, so it is appended
      	// to the current path. Setting that path fires valueChanged, which reloads the table with
      	// this dir.
      	TreePath path = dirTree.getSelectionPath().pathByAddingChild(dir);
      	
      	dirTree.setSelectionPath(path);
      	dirTree.scrollPathToVisible(dirTree.getSelectionPath());
      	
      	setActDirInfo(dir);
      }
		}
	}
	
	private void setActDirInfo(Dir dir)
	{
  	lblActDir.setText(dir.getPath() + ": ");
  	// Uses base 1000: for example, 1500000 bytes gives tier floor(2.06) = 2 and shows as 1.500MB.
  	lblActDirSize.setText(Toolbox.getSizeNormalized(dir.getTotalSize()));
	}

	public void startCalc()
	{
		// Modal processing dialog, closed when the calculation is done
		final JDialog dialog = new JDialog(frame, true) {
			{
				setResizable(false);
		
				setMinimumSize(new Dimension(400, 80));
				setSize(400,80);		

				getContentPane().setLayout(new FlowLayout());

				setTitle("Processing dir ...");
				getContentPane().add(new JLabel("Calculating size ..."));
				JProgressBar pb = new JProgressBar(JProgressBar.HORIZONTAL);
				pb.setIndeterminate(true);
				getContentPane().add(pb);
				this.setLocationRelativeTo(MainGui.frame);

				final JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelBtn.setEnabled(false);
						cancelBtn.setText("cancelling...");
						// Cancel only calls the static Dir.cancel(); the dialog stays up until the
						// worker returns and done() closes it.
						Dir.cancel();
					}
				});

				getContentPane().add(cancelBtn);
			}


		};


		final SwingWorker<Dir,Void> calcWorker = new SwingWorker<Dir, Void>() {			

			@Override
			protected Dir doInBackground() throws Exception {

				// Call calculate and return reference to this object
				topDir.calcSize(true);
				return topDir;
			}

			@Override
			protected void done() {

				// Assign gathered info to resultTable and close dialog

				try {
					// done() runs on the event thread, so the Swing views may be updated here;
					// both get() calls return the same topDir.
					resultTable.setTopDir(get());
					dirTree.setTopDir(get());
					// Selecting row 0 fires valueChanged, which fills the table with the root's
					// contents and its size in the status bar.
					dirTree.setSelectionRow(0);

					dialog.setVisible(false);
					dialog.dispose();
					
					mainPanel.resetToPreferredSizes();


				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		};

		// The worker starts first because setVisible(true) does not return until done() hides the
		// dialog. done() is queued on the event thread, so it can only run once the dialog is
		// pumping events.
		calcWorker.execute();

		dialog.setVisible(true);
	}

	@Override
	public void valueChanged(TreeSelectionEvent arg0) {
		// The instanceof check also skips an empty selection, where the last component is null.
		if( dirTree.getLastSelectedPathComponent() instanceof Dir)
		{
			Dir seldir = (Dir) dirTree.getLastSelectedPathComponent();
			resultTable.setTopDir(seldir);
			
			setActDirInfo(seldir);
		}
	}
}
