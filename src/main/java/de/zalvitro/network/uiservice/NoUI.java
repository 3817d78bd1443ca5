/*
 * Answers the UIProvider calls without showing anything, so a NetworkApplication can run with no
 * windows. Void methods do nothing, and queries return null, true or an empty list. Only the user
 * settings reach a real store.
 */
package de.zalvitro.network.uiservice;

import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.openide.util.Lookup;

/**
 * This is the non-creating default implementation for running a NetworkApplication without GUI/runtime interaction.
 */
public class NoUI implements UIProvider {


    @Override
    public void activateNetworkEditor(NetworkEditorPanel networkEditorPanel) {
    }

    @Override
    public void appendToOutput(String txt, int maxSizeStandardOutput) {
    }

    /**
     * Returns null whatever the arguments, since no dialog is shown.
     */
    @Override
    public File askForFile(boolean forSaving, boolean dirsOnly, boolean showHidden, String approveText, FileFilter filter, File initialDirOrFile) {
        return null;
    }

    /**
     * Always allows closing, so no editor close is ever blocked here.
     */
    @Override
    public boolean canCloseNetworkEditor(NetworkEditorPanel editorPanel) {
        return true;
    }

    @Override
    public void clearOutput() {
    }

    @Override
    public void closeNetworkEditor(NetworkEditorPanel editorPanel, boolean confirmClosing) {
    }

    @Override
    public void attachEntityEditor(EntityEditor editor) {
    }

    @Override
    public void dockingNetworkEditor(NetworkEditorPanel activeNetworkEditorPanel) {
    }

    /**
     * Uses the real per-package user preferences node, so settings persist even without a GUI; a
     * class in de.zalvitro.network.uiservice gets the node /de/zalvitro/network/uiservice.
     */
    @Override
    public Preferences getUserSettings(Class<?> c) {
        return Preferences.userNodeForPackage(c);
    }

    @Override
    public void adaptMaxNumberOfRecentFiles(int maxNumRecentFiles) {
    }

    @Override
    public void registerRecentFile(File file) {
    }

    @Override
    public void initializeGUI(NetworkApplication networkApplication) {
    }

    @Override
    public JFrame mainFrame() {
        return null;
    }

    /**
     * Returns the shared immutable empty list, so adding to it throws
     * UnsupportedOperationException.
     */
    @Override
    public List<NetworkEditorPanel> networkEditors() {
        return Collections.emptyList();
    }

    @Override
    public void quitGUI() {
    }

    @Override
    public void setStatusBarVisible(boolean isVisible) {
    }

    @Override
    public void setBusyStatus(boolean busy) {
    }

    @Override
    public void setMessageText(String txt) {
    }

    @Override
    public void setProgress(int value) {
    }

    @Override
    public void setStatusText(String txt) {
    }

    @Override
    public void showNetworkEditor(NetworkEditorPanel editorPanel) {
    }

    @Override
    public void updateNetworkTitleTooltipAndChangeIndicator(NetworkEditorPanel editorPanel) {
    }

    /**
     * Returns null, as does openNetworksLookup, because there is no global action context without
     * a GUI.
     */
    @Override
    public Lookup actionsGlobalContext() {
        return null;
    }

    @Override
    public Lookup openNetworksLookup() {
        return null;
    }
    
}
