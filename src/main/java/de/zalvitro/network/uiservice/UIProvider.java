package de.zalvitro.network.uiservice;

import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.openide.util.Lookup;

/**
 * The user interface service.
 * <p>
 * This provides an abstraction for the overall user interface.
 */
public interface UIProvider {
    /**
     * Initialize and create the main GUI here.
     * @param application the main network application.
     */
    void initializeGUI(NetworkApplication application);

    /**
     * Tells to quit.
     * Use this e.g. to save preferences and such at exit of the GUI.
     */
    void quitGUI();

    /**
     * An accessor to the main GUI widget.
     * There must be only one such frame, which needs to be returned.
     */
    JFrame mainFrame();

    /**
     * Returns a file chosen by the user
     */
    File askForFile(boolean forSaving, boolean dirsOnly, boolean showHidden, String approveText, FileFilter filter, File initialDirOrFile);

    /**
     * Brings the given network editor in front, making it selected active.
     */
    void activateNetworkEditor(NetworkEditorPanel nep);

    /**
     * Returns the network editors, in order of access.
     */
    List<NetworkEditorPanel> networkEditors();

    /**
     * Shows the given network editor.
     */
    void showNetworkEditor(NetworkEditorPanel editorPanel);

    /**
     * Updates the title, tooltip and changes indicator corresponding to the given network editor panel.
     */
    void updateNetworkTitleTooltipAndChangeIndicator(NetworkEditorPanel editorPanel);

    /**
     * Undocks the given network editor into separate window, or docks it back.
     */
    void dockingNetworkEditor(NetworkEditorPanel editorPanel);

    /**
     * Can the given network editor be closed ?
     * If the network has changed and was not saved, user can be asked.
     */
    boolean canCloseNetworkEditor(NetworkEditorPanel editorPanel);

    /**
     * Closes the given network editor panel.
     * If the network has changed and if the network itself is to be closed, user can be asked.
     */
    void closeNetworkEditor(NetworkEditorPanel nep, boolean confirm);

    /**
     * Hands an entity editor to the user interface; each implementation decides where, or whether,
     * it is shown.
     */
    public void attachEntityEditor(final EntityEditor editor);

    /**
     * Returns a preferences vessel based on class c
     */
    Preferences getUserSettings(Class<?> c);

    /**
     * Adapts the maximum number of recent files shown in the GUI
     */
    void adaptMaxNumberOfRecentFiles(int maxNumRecentFiles);

    /**
     * Registers a file to the list of recent files
     */
    void registerRecentFile(final File file);

    /**
     * Returns the global context lookup.
     */
    Lookup actionsGlobalContext();

    /**
     * Returns a lookup containing the objects of interest in all the open networks.
     */
    Lookup openNetworksLookup();

    /**
     * Sets the status bar visibility.
     */
    void setStatusBarVisible(boolean isVisible);

    /**
     * Sets the status bar text.
     */
    void setStatusText(String txt);

    /**
     * Sets the message text.
     */
    void setMessageText(String txt);

    /**
     * Sets the busy status UI.
     */
    void setBusyStatus(boolean status);

    /**
     * Updates the progress display.
     */
    void setProgress(int value);

    /**
     * Clears the output.
     */
    void clearOutput();

    /**
     * Appends the given text to the embedded output pane, truncating content if needed to maxSize.
     */
    void appendToOutput(String txt, int maxSizeStandardOutput);
}
