/*
 * Popup menu with a single item that asks java.awt.Desktop to open the directory last passed to
 * setDir in the platform's file manager.
 */
package ch.dorbevex.jdirsize.main;

import ch.dorbevex.jdirsize.models.Dir;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FileActionMenu extends JPopupMenu {

	private Dir dir;
	
	public FileActionMenu() {
		JMenuItem mi;
		
		mi = new JMenuItem("Open in OS Browser");
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Desktop.isDesktopSupported()) {
					Desktop dt = Desktop.getDesktop();
					// The click does nothing if the desktop lacks OPEN support or no directory has
					// been set, and open failures are only printed.
					if (dt.isSupported(Desktop.Action.OPEN) && dir != null) {						
						try {
							dt.open(dir);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		add(mi);
	}
	
	public void setDir(Dir d) {
		dir = d;
	}
}
