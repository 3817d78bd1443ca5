/*
 * Builds and runs the Swing main window of the network application: a types palette on the left, a
 * tabbed area of network editor panels above a read-only output pane, and a status bar at the
 * bottom. initializeGUI must run first, because every other method uses the frame, chooser, split
 * panes, status panel and recent-files menu that it creates. An editor panel lives either as a tab
 * or, after undocking, in a frame of its own. Activating, docking and closing panels all go
 * through networkEditorPanels, which keeps the most recently activated panel last, so closing one
 * can fall back to the previous one. After each change, updateLookups makes both proxy lookups
 * re-query the active panel and the set of open networks, and quitGUI writes the window geometry
 * back under the keys that initializeGUI reads.
 */
package de.zalvitro.network.uiservice;

import com.connectina.lib.JStatusPanel;

import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.TypesPalettePanel;
import de.zalvitro.network.actions.EditorCloneAction;
import de.zalvitro.network.actions.EditorCloseAction;
import de.zalvitro.network.actions.EditorDockingAction;
import de.zalvitro.network.actions.FileCloseAction;
import de.zalvitro.network.actions.FileCloseAllAction;
import de.zalvitro.network.actions.FileNewAction;
import de.zalvitro.network.actions.FileOpenAction;
import de.zalvitro.network.actions.FileRevertAction;
import de.zalvitro.network.actions.FileSaveAction;
import de.zalvitro.network.actions.FileSaveAllAction;
import de.zalvitro.network.actions.FileSaveAsAction;
import de.zalvitro.network.actions.NetworkEditorPrintAction;
import de.zalvitro.network.actions.OpenLayoutsDialogAction;
import de.zalvitro.network.actions.PreferencesAction;
import de.zalvitro.util.ScreenArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class SwingMultiFrameUI implements UIProvider, Lookup.Provider {

    /**
     * Lookups.proxy calls getLookup on this object when queried, so this lookup follows the active
     * panel's lookup, or is empty while no panel is active.
     */
    private final Lookup actionsGlobalContext = Lookups.proxy(this);
    /**
     * Merges the lookups of every distinct network shown by an open panel; the delegate set is
     * rebuilt lazily in beforeLookup.
     */
    private final Lookup openNetworksLookup = new NetworksProxyLookup();

    /**
     * ordered list of network editor panels, with most recently accessed one last
     */
    private final ArrayList<NetworkEditorPanel> networkEditorPanels = new ArrayList<>();

    private NetworkApplication application;

    /**
     * the currently active network editor panel
     */
    private NetworkEditorPanel activeNEP;

    static {
        // Runs when the class loads, so the property is already set when initializeGUI creates the
        // frame and installs its menu bar.
        if (UIUtilities.IS_MAC_OSX) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }
    }

    private JFrame mainWindow;

    private JFileChooser fileChooser;

    private JTabbedPane documentContainer;
    private JTextPane outputPane;
    private JScrollPane outputScroller;
    private JSplitPane innerSplitPane;
    private JStatusPanel statusPanel;

    /**
     * Mirrors the status panel's visibility; while it is false, status and message text go to
     * standard output, and busy and progress updates are dropped.
     */
    private boolean statusBarVisible;

    private RecentFiles recentFilesMenu;

    @Override
    public void initializeGUI(NetworkApplication networkApplication) {
        this.application = networkApplication;
        Preferences settings = this.application.settings();

        mainWindow = new JFrame(this.application.applicationName());
        // DO_NOTHING_ON_CLOSE is set below, so the window stays open whenever application.quit()
        // refuses; the JVM exits only when it agrees.
        mainWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (application.quit()) {
                    System.exit(0);
                }
            }
        });
        // File dropping
        TransferHandler fileDropHandler = new TransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                if (!canImport(support)) {
                    return false;
                }
                try {
                    // The file list is read here, but opening is queued with invokeLater so the
                    // drop finishes first; any failure while reading the data makes the drop
                    // report false.
                    @SuppressWarnings("unchecked") List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    SwingUtilities.invokeLater(() -> {
                        for (File file : files) {
                            application.openDroppedFile(file);
                        }
                    });
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
        // The same handler is also installed on the tab container, so files dropped on either
        // component are opened.
        mainWindow.setTransferHandler(fileDropHandler);

        mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainWindow.setJMenuBar(createMenu());

        fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setControlButtonsAreShown(true);
        fileChooser.setMultiSelectionEnabled(false);

        TypesPalettePanel typesTreePanel = this.application.getTypesPalettePanel();
        typesTreePanel.setMinimumSize(new Dimension(160, Integer.MAX_VALUE));
        typesTreePanel.setPreferredSize(new Dimension(settings.getInt("SETTING_TYPES_PANEL_WIDTH", 160), Integer.MAX_VALUE));

        documentContainer = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        documentContainer.setTransferHandler(fileDropHandler);
        // Every tab is added by showNetworkEditor, so the selected component is a
        // NetworkEditorPanel, or null once the last tab is gone; in that case the title and the
        // Mac modified mark are reset.
        documentContainer.addChangeListener((ChangeEvent evt) -> {
            NetworkEditorPanel editorPanel = (NetworkEditorPanel) documentContainer.getSelectedComponent();
            if (editorPanel == null) {
                mainFrame().setTitle(application.applicationName());
                if (UIUtilities.IS_MAC_OSX) {
                    setMacOSXDocumentChangedIndicator(mainFrame().getRootPane(), false);
                }
            } else {
                activateNetworkEditor(editorPanel);
            }
        });

        outputPane = new javax.swing.JTextPane();
        updateOutputPaneFont();
        outputPane.setEditable(false);
        final JPopupMenu contextMenu = new JPopupMenu();
        // Reuses the text pane's own copy action, so the item copies the pane's current selection.
        final JMenuItem copyItem = contextMenu.add(outputPane.getActionMap().get("copy-to-clipboard"));
        copyItem.setText(this.application.i18n("ACTION-CopyText"));
        copyItem.setAccelerator(UIUtilities.getAccelerator(KeyEvent.VK_C));
        final JMenuItem clearItem = new JMenuItem(this.application.i18n("ACTION-ClearText"));
        clearItem.addActionListener(evt -> clearOutput());
        contextMenu.add(clearItem);
        outputPane.setComponentPopupMenu(contextMenu);

        JScrollPane scroller = new JScrollPane(outputPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        outputScroller = scroller;
        // Resize weight 1 gives all extra height to the documents, so the output pane keeps its
        // height; weight 0 below keeps the palette width fixed while the right side grows.
        innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, documentContainer, scroller);
        innerSplitPane.setResizeWeight(1);
        JSplitPane outerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, typesTreePanel, innerSplitPane);
        outerSplitPane.setResizeWeight(0);
        innerSplitPane.setOneTouchExpandable(true);
        outerSplitPane.setOneTouchExpandable(true);
        mainWindow.getContentPane().add(outerSplitPane, BorderLayout.CENTER);

        statusPanel = new JStatusPanel(5000, 400);
        statusPanel.setProgressTextPainted(false);
        mainWindow.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        // Visibility comes from the user preferences, defaulting to shown.
        setStatusBarVisible((boolean) this.application.userPrefs().statusBarVisible.get(true));
        // Restore window size/position
        placeWindowAccordingToAvailableDisplays(settings);

        // The application may adjust the frame before it is shown.
        this.application.modifyMainFrame(mainWindow);
        mainWindow.setVisible(true);

        // Runs after setVisible because the divider is computed from the split pane's real height;
        // restoreOutputPaneHeight defers further with invokeLater so layout has happened.
        restoreOutputPaneHeight(settings.getInt("SETTING_OUTPUT_PANE_HEIGHT", 60));
        this.documentContainer.requestFocusInWindow();
    }

    /**
     * Clamps the saved geometry so the window stays on the displays, allowing 20 pixels of
     * overhang. Example with a display from 0 to 1920: width 1000 and saved x 1500 gives x =
     * min(max(1500, -20), 1920 - 1000 + 20) = 940.
     */
    private void placeWindowAccordingToAvailableDisplays(Preferences settings) {
        NetworkApplication.getLogger().log(Level.INFO, "Display coordinates are : " + ScreenArea.LEFT + "x" + ScreenArea.TOP + " -> " + ScreenArea.RIGHT + "x" + ScreenArea.BOTTOM);
        int _delta = 20;
        int _defaultWidth = 1000;
        int _defaultHeight = 700;
        int _defaultX = 50;
        int _defaultY = 50;
        int _width = settings.getInt("SETTING_WINDOW_WIDTH", _defaultWidth);
        _width = Math.min(_width, ScreenArea.MAX_WIDTH + _delta);
        int _height = settings.getInt("SETTING_WINDOW_HEIGHT", _defaultHeight);
        _height = Math.min(_height, ScreenArea.MAX_HEIGHT + _delta);
        int _x = settings.getInt("SETTING_WINDOW_X", _defaultX);
        _x = Math.min(Math.max(_x, ScreenArea.LEFT - _delta), ScreenArea.RIGHT - _width + _delta);
        int _y = settings.getInt("SETTING_WINDOW_Y", _defaultY);
        _y = Math.min(Math.max(_y, ScreenArea.TOP - _delta), ScreenArea.BOTTOM - _height + _delta);

        mainWindow.setBounds(_x, _y, _width, _height);
    }

    /**
     * Places the divider so the output pane gets the requested height, clamped to at least 40 and
     * at most 100 less than the space available. Example: split height 610 with divider 10 gives
     * 600 available; a saved 60 puts the divider at 540, and a saved 560 is cut to 500, putting it
     * at 100.
     */
    private void restoreOutputPaneHeight(int height) {
        SwingUtilities.invokeLater(() -> {
            int available = innerSplitPane.getHeight() - innerSplitPane.getDividerSize();
            int h = Math.max(40, Math.min(height, available - 100));
            innerSplitPane.setDividerLocation(available - h);
        });
    }

    private void updateOutputPaneFont() {
        // Font.decode reads a name-style-size spec; the default applies when no setting is stored.
        String fontSpec = this.application.settings().get("SETTING_OUTPUT_PANE_FONT", "Fira Code-PLAIN-14");
        outputPane.setFont(Font.decode(fontSpec));
    }

    @Override
    public void setStatusBarVisible(boolean isVisible) {
        statusBarVisible = isVisible;
        statusPanel.setVisible(statusBarVisible);
    }

    /**
     * Builds the File and Window menus from the application's shared action instances. Preferences
     * and Quit are added only off Mac OS X. The recent-files menu is created here, so
     * registerRecentFile and adaptMaxNumberOfRecentFiles need initializeGUI to have run.
     */
    private JMenuBar createMenu() {
        final JMenuBar menuBar = new JMenuBar();

        final JMenu fileMenu = new JMenu(application.i18n("MENU-File"));
        fileMenu.add(application.getAction(FileNewAction.class));
        fileMenu.addSeparator();
        fileMenu.add(application.getAction(FileOpenAction.class));
        recentFilesMenu = new RecentFiles(application);
        fileMenu.add(recentFilesMenu);
        fileMenu.add(application.getAction(FileSaveAction.class));
        fileMenu.add(application.getAction(FileSaveAsAction.class));
        fileMenu.add(application.getAction(FileSaveAllAction.class));
        fileMenu.add(application.getAction(FileRevertAction.class));
        fileMenu.addSeparator();
        fileMenu.add(application.getAction(FileCloseAction.class));
        fileMenu.add(application.getAction(FileCloseAllAction.class));
        fileMenu.addSeparator();
        fileMenu.add(application.getAction(OpenLayoutsDialogAction.class));
        fileMenu.addSeparator();
        // Print
        fileMenu.add(application.getAction(NetworkEditorPrintAction.class));
        if (!UIUtilities.IS_MAC_OSX) { // Except on Mac OS X
            fileMenu.addSeparator();
            fileMenu.add(application.getAction(PreferencesAction.class));
        }
        if (!UIUtilities.IS_MAC_OSX) {
            // Quit item. Except on Mac OS X
            final JMenuItem quitMI = new JMenuItem(application.i18n("ACTION-Quit"));
            quitMI.setAccelerator(UIUtilities.getAccelerator(KeyEvent.VK_Q));
            quitMI.addActionListener(evt -> {
                if (application.quit()) {
                    System.exit(0);
                }
            });
            fileMenu.addSeparator();
            fileMenu.add(quitMI);
        }

        final JMenu windowsMenu = new JMenu(application.i18n("MENU-Window"));
        // A check box item bound to the action shows the action's selected state.
        windowsMenu.add(new JCheckBoxMenuItem(application.getAction(EditorDockingAction.class)));
        windowsMenu.add(application.getAction(EditorCloneAction.class));
        windowsMenu.addSeparator();
        windowsMenu.add(application.getAction(EditorCloseAction.class));

        menuBar.add(fileMenu);
        menuBar.add(windowsMenu);
        return menuBar;
    }

    @Override
    public Lookup getLookup() {
        // Queried through the actionsGlobalContext proxy.
        return activeNEP == null ? Lookup.EMPTY : activeNEP.getLookup();
    }

    @Override
    public Lookup actionsGlobalContext() {
        return actionsGlobalContext;
    }

    @Override
    public Lookup openNetworksLookup() {
        return openNetworksLookup;
    }

    /**
     * Stores the output scroller's height, which restoreOutputPaneHeight reads back as the wanted
     * output pane height on the next start.
     */
    @Override
    public void quitGUI() {
        Preferences settings = application.settings();
        settings.putInt("SETTING_WINDOW_X", mainWindow.getX());
        settings.putInt("SETTING_WINDOW_Y", mainWindow.getY());
        settings.putInt("SETTING_WINDOW_WIDTH", mainWindow.getWidth());
        settings.putInt("SETTING_WINDOW_HEIGHT", mainWindow.getHeight());
        settings.putInt("SETTING_OUTPUT_PANE_HEIGHT", outputScroller.getHeight());
        settings.putInt("SETTING_TYPES_PANEL_WIDTH", application.getTypesPalettePanel().getWidth());
    }

    @Override
    public JFrame mainFrame() {
        return mainWindow;
    }

    /**
     * With no title, a plain save or open dialog is shown; otherwise a custom dialog uses the
     * title as both its heading and its approve text. A null start picks the user document
     * directory, a directory becomes the start folder, and a file is preselected. The result is
     * null unless the user approves.
     */
    @Override
    public File askForFile(boolean isToSave, boolean chooseDirectory, boolean acceptHidden, String title, FileFilter filt, File sel) {
        if (title == null || title.isEmpty()) {
            fileChooser.setDialogType(isToSave ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        } else {
            fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            fileChooser.setApproveButtonText(title);
            fileChooser.setDialogTitle(title);
        }
        fileChooser.setFileSelectionMode(chooseDirectory ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        fileChooser.setFileHidingEnabled(!acceptHidden);
        fileChooser.resetChoosableFileFilters();
        fileChooser.setFileFilter(filt);
        if (sel == null) {
            fileChooser.setCurrentDirectory(application.userDocumentDir());
        } else if (sel.isDirectory()) {
            fileChooser.setCurrentDirectory(sel);
        } else {
            fileChooser.setSelectedFile(sel);
            fileChooser.ensureFileIsVisible(sel);
        }
        int res = fileChooser.showDialog(mainWindow, null);
        return res == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }

    /**
     * Brings the given network editor in front, making it selected active.
     *
     * @param nep the network editor panel to activate
     */
    @Override
    public void activateNetworkEditor(NetworkEditorPanel nep) {
        // Returning early also ends the re-entry that comes from setSelectedComponent below, which
        // fires the tab change listener; activeNEP is therefore assigned before the tab is
        // selected.
        if (activeNEP == nep) {
            return; //  nothing to do
        }
        activeNEP = nep;
        if (activeNEP.isDocked()) {
            mainFrame().toFront();
            documentContainer.setSelectedComponent(activeNEP);
            updateNetworkTitleTooltipAndChangeIndicator(activeNEP);
        } else {
            ((JFrame) activeNEP.getTopLevelAncestor()).toFront();
        }
        // Removing and re-adding moves the panel to the end, so the list holds each panel once, in
        // access order.
        networkEditorPanels.remove(activeNEP);
        networkEditorPanels.add(activeNEP);
        updateLookups();
    }

    @Override
    public List<NetworkEditorPanel> networkEditors() {
        // The returned view is read-only, but it still reflects later changes to the list.
        return Collections.unmodifiableList(networkEditorPanels);
    }

    @Override
    public void showNetworkEditor(NetworkEditorPanel editorPanel) {
        // The panel joins networkEditorPanels through the tab change listener, which activates it
        // when the selection moves to it; the empty tab title is filled in by
        // updateNetworkTitleTooltipAndChangeIndicator.
        editorPanel.setDocked(true);
        documentContainer.addTab("", editorPanel);
        documentContainer.setSelectedComponent(editorPanel);
        updateNetworkTitleTooltipAndChangeIndicator(editorPanel);
        // Post a resize event for the document container
        ComponentEvent e = new ComponentEvent(documentContainer, ComponentEvent.COMPONENT_RESIZED);
        // The resize event is queued on the AWT event queue, so it is delivered after this method
        // returns.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    @Override
    public void updateNetworkTitleTooltipAndChangeIndicator(NetworkEditorPanel editorPanel) {
        // tab title, tooltip, use app platform dependent char for saved state
        final Network _network = editorPanel.network();
        final NetworkLayout _nl = editorPanel.networkLayout();
        final boolean showLayoutName = _nl.isNameShowing();
        final boolean isChanged = _network.isNetworkChanged();

        StringBuilder suffix = new StringBuilder();
        if (showLayoutName) {
            suffix.append(" (");
            suffix.append(_nl.getName());
            suffix.append(')');
        }
        String changeIndicator = isChanged ? "*" : "";
        StringBuilder windowTitle = new StringBuilder(_network.title());
        if (!editorPanel.isDocked()) {
            windowTitle.append(suffix);
        }
        if (UIUtilities.IS_MAC_OSX) {
            setMacOSXDocumentChangedIndicator(SwingUtilities.getRootPane(editorPanel), isChanged);
        } else {
            windowTitle.append(changeIndicator);
        }
        if (editorPanel.isDocked()) {
            int tabIndex = documentContainer.indexOfComponent(editorPanel);
            suffix.append(changeIndicator);
            documentContainer.setTitleAt(tabIndex, _network.fileName() + suffix);
            documentContainer.setToolTipTextAt(tabIndex, _network.filePath());
        }
        ((Frame) editorPanel.getTopLevelAncestor()).setTitle(windowTitle.toString());
    }

    private void setMacOSXDocumentChangedIndicator(JRootPane rp, boolean docChangedOn) {
        // The Mac look and feel reads this root pane property to mark the window as modified.
        rp.putClientProperty("Window.documentModified", docChangedOn);
    }

    @Override
    public void dockingNetworkEditor(NetworkEditorPanel editorPanel) {
        // Adding the panel to the new frame's content pane also takes it out of the tab container.
        // Undocked frames always open at the same fixed bounds.
        if (editorPanel.isDocked()) {
            // undock the network editor into single frame
            editorPanel.setDocked(false);
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeNetworkEditor(editorPanel, true);
                }

                @Override
                public void windowActivated(WindowEvent e) {
                    // No reactivation happens when focus returns from a window owned by this
                    // frame, such as one of its dialogs.
                    Window deactivatedWindow = e.getOppositeWindow();
                    if (deactivatedWindow == null || deactivatedWindow.getParent() != frame) {
                        activateNetworkEditor(editorPanel);
                    }
                }
            });
            frame.getContentPane().add(editorPanel);
            frame.setBounds(290, 80, 1000, 700);
            frame.setVisible(true);
            updateNetworkTitleTooltipAndChangeIndicator(editorPanel);
        } else {
            // going back to tabbed mode
            ((JFrame) editorPanel.getTopLevelAncestor()).dispose();
            showNetworkEditor(editorPanel);
        }
    }

    @Override
    public boolean canCloseNetworkEditor(NetworkEditorPanel editorPanel) {
        final Network _network = editorPanel.network();
        // Only the last panel open on a network asks to confirm losing changes; closing any other
        // panel leaves the network open in the rest.
        Collection<NetworkEditorPanel> openPanels = application.openPanelsOn(_network);
        // Potentially ask for loss of changes confirmation
        if (openPanels.size() == 1) {
            return _network.confirmClose();
        }
        return true;
    }

    @Override
    public void closeNetworkEditor(NetworkEditorPanel nep, boolean confirm) {
        if (!confirm || canCloseNetworkEditor(nep)) {
            final Network _network = nep.network();
            // Counted before the panel is torn down; if it was the only panel on the network, the
            // network itself is released at the end.
            boolean closingNetwork = application.openPanelsOn(_network).size() == 1;
            networkEditorPanels.remove(nep);
            nep.release();
            if (nep.isDocked()) {
                documentContainer.remove(nep);
            } else {
                ((JFrame) nep.getTopLevelAncestor()).dispose();
            }
            // Falls back to the most recently accessed remaining panel; with none left, activeNEP
            // is cleared and the lookups are refreshed so they become empty.
            if (networkEditorPanels.isEmpty()) {
                activeNEP = null;
                updateLookups();
            } else {
                activateNetworkEditor(networkEditorPanels.get(networkEditorPanels.size() - 1));
            }
            if (closingNetwork) {
                _network.release();
            }
        }
    }

    @Override
    public void attachEntityEditor(final EntityEditor editor) {
    }

    @Override
    public Preferences getUserSettings(Class<?> c) {
        // The node is per package, so classes in the same package share one node.
        return Preferences.userNodeForPackage(c);
    }

    @Override
    public void registerRecentFile(final File file) {
        recentFilesMenu.registerFileOpened(file);
    }

    @Override
    public void adaptMaxNumberOfRecentFiles(int maxNumRecentFiles) {
        recentFilesMenu.adaptMaxNumberOfRecentFiles(maxNumRecentFiles);
    }

    @Override
    public void setStatusText(String txt) {
        // While the status bar is hidden, the text is printed to standard output instead.
        if (statusBarVisible) {
            statusPanel.setStatus(txt);
        } else {
            System.out.println("Status: " + txt);
        }
    }

    @Override
    public void setMessageText(String txt) {
        if (statusBarVisible) {
            statusPanel.popMessage(txt);
        } else {
            System.out.println("Status: " + txt);
        }
    }

    @Override
    public void setBusyStatus(boolean status) {
        if (statusBarVisible) {
            statusPanel.setBusyStatus(status);
        }
    }

    @Override
    public void setProgress(int value) {
        if (statusBarVisible) {
            statusPanel.setProgressValue(value);
        }
    }

    @Override
    public void clearOutput() {
        final StyledDocument doc = outputPane.getStyledDocument();
        try {
            doc.remove(0, doc.getLength());
        } catch (BadLocationException ex) {
            NetworkApplication.getLogger().log(Level.WARNING, "Output window exception.", ex);
        }
    }

    @Override
    public void appendToOutput(String txt, int maxSizeStandardOutput) {
        final StyledDocument doc = outputPane.getStyledDocument();
        try {
            appendTrimmed(doc, txt, maxSizeStandardOutput);
        } catch (BadLocationException ex) {
            NetworkApplication.getLogger().log(Level.WARNING, "Output window exception.", ex);
        }
        // Moves the caret to just before the end so the pane scrolls to the newest text; a
        // document of two characters or fewer is left alone.
        int n = doc.getLength();
        if (n > 2) {
            outputPane.setCaretPosition(n - 2);
        }
    }

    /**
     * Trims only when the overflow exceeds 20% of maxSize, so the document may reach 1.2 times
     * maxSize before shrinking back to exactly maxSize. Example with maxSize 1000: a document of
     * 950 plus 300 new characters gives excess 250, so the first 250 characters are removed. A
     * document of 100 plus 1500 new characters gives excess 600; all 100 are removed and the text
     * is cut to its last 1000 characters.
     */
    static void appendTrimmed(Document doc, String txt, int maxSize) throws BadLocationException {
        int excess = doc.getLength() + txt.length() - maxSize;
        if (excess > maxSize * 0.2) {
            int removed = Math.min(excess, doc.getLength());
            doc.remove(0, removed);
            txt = txt.substring(excess - removed);
        }
        doc.insertString(doc.getLength(), txt, null);
    }

    private void updateLookups() {
        // Querying forces each proxy to re-evaluate its delegates: the global context re-calls
        // getLookup, and the networks lookup runs beforeLookup.
        actionsGlobalContext.lookup(Object.class);
        openNetworksLookup.lookup(Object.class);
    }

    // a ProxyLookup delegating to the current instances of interest
    private class NetworksProxyLookup extends ProxyLookup {
        private final Set<Network> oldNetworks = new HashSet<>(); // to compare with
        private final Set<Network> newNetworks = new HashSet<>(); // a workhorse

        /**
         * A HashSet folds panels showing the same network into one entry. When the set is
         * unchanged, setLookups is skipped and no change event is fired. Delegate order follows
         * the set's iteration order.
         */
        @Override
        protected void beforeLookup(Lookup.Template<?> template) {
            super.beforeLookup(template);
            newNetworks.clear();
            for (NetworkEditorPanel nep : networkEditorPanels) {// we built a complete set from the all currently open panels, and check on this for changes to the set
                newNetworks.add(nep.network());
            }
            if (!oldNetworks.equals(newNetworks)) {
                Lookup[] allLookups = new Lookup[newNetworks.size()];
                int i = 0;
                for (Network network : newNetworks) {
                    allLookups[i++] = network.getLookup();
                }
                setLookups(allLookups); // this fires the change
                oldNetworks.clear();
                oldNetworks.addAll(newNetworks);
            }
        }
    }
}
