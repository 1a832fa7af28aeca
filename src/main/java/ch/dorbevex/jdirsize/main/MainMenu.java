/*
 * Main menu with two items. Select Dir re-fires its click as the menu's own action event, so
 * listeners added to the menu react to it. Quit ends the JVM at once with status 0.
 */
package ch.dorbevex.jdirsize.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class MainMenu extends JMenu  {

	public MainMenu() {
		super("Main");
		
		JMenuItem mi;		
		
		mi = new JMenuItem("Select Dir ...");
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				fireActionPerformed(arg0);
			}
		});
		add(mi);
		
		add(new JSeparator());
		
		mi = new JMenuItem("Quit");
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				System.exit(0);				
			}
		});
		add(mi);
		
	}

}
