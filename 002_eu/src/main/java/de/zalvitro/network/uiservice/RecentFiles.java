/*
 * Keeps a menu of recently opened files, most recent first. Each item shows the file name and
 * carries its absolute path as its action command. The list is loaded once from a
 * newline-separated preference value, updated by registerFileOpened and trimmed by
 * adaptMaxNumberOfRecentFiles. pathList turns it back into the same format, and choosing an item
 * asks the application to open that path.
 */
package de.zalvitro.network.uiservice;

import de.zalvitro.network.NetworkApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class RecentFiles extends JMenu implements ActionListener {

	private final NetworkApplication application;
	/**
	 * Upper bound on menu items, enforced when loading, when a new file is inserted and when the
	 * limit changes.
	 */
	private int maxNumberOfRecentFiles;

	RecentFiles(NetworkApplication netApp) {
		super(netApp.i18n("MENU-OpenRecent"));
		this.application = netApp;
		
		String pathsFromPrefs = application.settings().get("PREF_RECENT_FILES", "");
		maxNumberOfRecentFiles = application.userPrefs().numberOfRecentDocs.get(8);
		// An empty preference means no history. Otherwise there is one path per line, and split
		// drops the trailing empty entry that pathList leaves after its last newline.
		if (pathsFromPrefs.length() > 0) {
			String[] paths = pathsFromPrefs.split("\n");
			for (String path : paths) {
				File f = new File(path);
				// Files that no longer exist are skipped and take no slot, so with a limit of 8
				// the first 8 existing paths are kept.
				if (f.exists() &&  getItemCount() < maxNumberOfRecentFiles) {
					add(createEntry(f));
				}
			}
		}
	}

	void registerFileOpened(File recentOne) {
		// The scan runs over all items without stopping, so if a path appeared twice the last
		// match is the one moved.
		int indexOf = -1;
		for (int pos = 0; pos < this.getItemCount(); pos++) {
			if (recentOne.getAbsolutePath().equals(this.getItem(pos).getActionCommand())) {
				indexOf = pos;
			}
		}
		if (indexOf < 0) {
			// When the menu is full, a new file evicts the oldest entry at the bottom and then
			// goes to the top.
			if (getItemCount() >= maxNumberOfRecentFiles) {
					remove(getItemCount()-1);
			}
			insert(createEntry(recentOne),0);
		} else {
			// A known file keeps its existing item, which is moved to the top rather than
			// recreated.
			JMenuItem entry = this.getItem(indexOf);
			remove(indexOf);
			insert(entry,0);
		}

	}

	void adaptMaxNumberOfRecentFiles(int newMax) {
		// Clamps the limit to 1..99, so 0 becomes 1 and 150 becomes 99. With 5 items and a new
		// limit of 3, n is 2 and the last two items are removed. A negative n removes nothing.
		newMax = Math.min(Math.max(newMax, 1), 99);
		int n = getItemCount() - newMax;
		for (int i = 0; i < n; i++) {
			remove(getItemCount()-1);
		}
		maxNumberOfRecentFiles = newMax;
	}
	
	String pathList() {
		StringBuilder builder = new StringBuilder();
		for (int pos = 0; pos < getItemCount(); pos++) {
			builder.append(getItem(pos).getActionCommand()).append("\n");
		}
		return builder.toString();
	}
	
	private JMenuItem createEntry(File f) {
		JMenuItem item = new JMenuItem();
		item.addActionListener(this);
		String filePath = f.getAbsolutePath();
        item.setText(f.getName()); 
        item.setActionCommand(filePath);
        item.setToolTipText(filePath);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AbstractButton source = (AbstractButton) e.getSource();
		// The action command holds the absolute path set in createEntry, so the file is reopened
		// by its full path.
		application.openFile(new File(source.getActionCommand()));
	}
	
}
