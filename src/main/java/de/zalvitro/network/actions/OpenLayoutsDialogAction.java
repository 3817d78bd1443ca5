/*
 * Opens a layouts dialog for the Network in the global selection context. performAction gets the
 * main frame from the application's UI provider, builds a LayoutsDialog owned by that frame for
 * the network, and shows it.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.LayoutsDialog;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Action to open the layouts dialog.
 */
public class OpenLayoutsDialogAction extends ContextAction<Network> {

	private final NetworkApplication application;
	
	public OpenLayoutsDialogAction(NetworkApplication application) {
		super (application.i18n("ACTION-Layouts"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-Layouts-TOOLTIP"));
		this.application = application;
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		// The main frame becomes the dialog's owner, which ties the dialog to that window.
		JFrame mainWindow = application.getUIProvider().mainFrame();
		JDialog dlg = new LayoutsDialog(mainWindow, network);
        // A new dialog is built on each call; none is kept for reuse.
        dlg.setVisible(true);
	}
	
}
