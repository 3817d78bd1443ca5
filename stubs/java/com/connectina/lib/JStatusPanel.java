/*
 * Stand-in for com.connectina.lib.JStatusPanel, the status bar of a library
 * that cannot be had. Written for SwingMultiFrameUI: only the members it calls.
 */
package com.connectina.lib;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A status bar: a label with the status text on the left and a progress bar
 * (0 to 100 %) on the right. A popped message replaces the status text for a
 * while. Every method may be called from any thread.
 */
public class JStatusPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final Timer messageTimer;
    private String status = "";

    /**
     * @param messageMillis how long a popped message is shown, in milliseconds
     * @param progressWidth the preferred width of the progress bar, in pixels
     */
    public JStatusPanel(int messageMillis, int progressWidth) {
        super(new BorderLayout(8, 0));
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        progressBar.setPreferredSize(new Dimension(progressWidth, progressBar.getPreferredSize().height));
        add(label, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
        messageTimer = new Timer(messageMillis, e -> showText(status));
        messageTimer.setRepeats(false);
    }

    /**
     * Whether the progress bar shows its value as text.
     */
    public void setProgressTextPainted(boolean painted) {
        onEdt(() -> progressBar.setStringPainted(painted));
    }

    /**
     * Sets the lasting status text.
     */
    public void setStatus(String text) {
        onEdt(() -> {
            status = text == null ? "" : text;
            if (!messageTimer.isRunning()) {
                showText(status);
            }
        });
    }

    /**
     * Shows a message for a while, then the status text again.
     */
    public void popMessage(String text) {
        onEdt(() -> {
            showText(text);
            messageTimer.restart();
        });
    }

    /**
     * Switches the progress bar to its busy (indeterminate) display and back.
     */
    public void setBusyStatus(boolean busy) {
        onEdt(() -> progressBar.setIndeterminate(busy));
    }

    /**
     * Sets the progress, 0 to 100 %.
     */
    public void setProgressValue(int value) {
        onEdt(() -> progressBar.setValue(value));
    }

    private void showText(String text) {
        label.setText(text == null || text.isEmpty() ? " " : text);
        label.setToolTipText(text == null || text.isEmpty() ? null : text);
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
