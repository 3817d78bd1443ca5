/*
 * Keeps recently opened absolute file paths as newline-separated text under PREF_RECENT_FILES in
 * the application settings and mirrors them as menu items. Every read goes through loadPaths,
 * which syncs the store and drops blanks, duplicates and files that no longer exist. Every write
 * goes through storePaths, which trims the list to the maximum, flushes and rebuilds the menu. The
 * menu is also rebuilt on construction and each time it opens, so changes made elsewhere show up.
 * Choosing an item opens the file named by its action command.
 */
package de.zalvitro.network.uiservice;

import de.zalvitro.network.NetworkApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The pulldown menu of "open recent Document" submenu item. The paths of the most recently opened files are stored in user settings.
 */
class RecentFiles extends JMenu implements ActionListener {

    private final NetworkApplication application;
    private int maxNumberOfRecentFiles;
    
    
    RecentFiles(NetworkApplication netApp) {
        super(netApp.i18n("MENU-OpenRecent"));
        this.application = netApp;
        this.maxNumberOfRecentFiles = application.userPrefs().numberOfRecentDocs.get((Integer) 8);
        rebuildMenu(loadPaths());
        
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                rebuildMenu(loadPaths());
            }
            @Override
            public void menuDeselected(MenuEvent e) {}
            @Override
            public void menuCanceled(MenuEvent e) {}
        });   
        
    }
    
    
    void registerFileOpened(File recentOne) {
        List<String> paths = loadPaths();
        String path = recentOne.getAbsolutePath();
        // For example, [a, b, c] with b opened becomes [b, a, c].
        paths.remove(path); // in order to insert at first place
        paths.add(0, path);
        storePaths(paths);
    }
    
    void adaptMaxNumberOfRecentFiles(int newMax) {
        // Clamps to 1..99, so 0 becomes 1 and 150 becomes 99, then re-stores so that a smaller
        // maximum trims the saved list at once.
        maxNumberOfRecentFiles = Math.min(Math.max(newMax, 1), 99);
        storePaths(loadPaths());
    }
    
    private List<String> loadPaths() {
        Preferences settings = application.settings();
        try {
            settings.sync();
        } catch (BackingStoreException | IllegalStateException e) {}  // an unavailable backing store is ignored
        List<String> paths = new ArrayList<>();
        for (String path : settings.get("PREF_RECENT_FILES", "").split("\n")) {
            // Splitting an empty setting yields one empty string, which isEmpty drops, so an unset
            // key gives an empty list.
            if (!path.isEmpty() && !paths.contains(path) && new File(path).exists()) paths.add(path);
        }
        return paths;
    }
    
    private void storePaths(List<String> paths) {
        if (paths.size() > maxNumberOfRecentFiles) paths = paths.subList(0, maxNumberOfRecentFiles);
        Preferences settings = application.settings();
        settings.put("PREF_RECENT_FILES", String.join("\n", paths));
        try {
            settings.flush();
        } catch (BackingStoreException e) {}
        rebuildMenu(paths);
    }
    
    private void rebuildMenu(List<String> paths) {
        removeAll();
        // The bound is repeated here because the constructor and menuSelected pass untrimmed
        // loadPaths results.
        for (int i=0; i<Math.min(paths.size(), maxNumberOfRecentFiles); i++) {
            add(createEntry(new File(paths.get(i))));
        }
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
        AbstractButton source = (AbstractButton)e.getSource();
        application.openFile(new File(source.getActionCommand()));
    }
    
}
