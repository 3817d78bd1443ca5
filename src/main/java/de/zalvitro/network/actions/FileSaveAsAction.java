/*
 * Saves the Network from the global selection context under a different name. contextClass ties
 * the action to Network, and performAction delegates to that network's saveAs. The label and
 * tooltip come from i18n keys with the ACTION-FileSaveAs prefix.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.KeyEvent;

/**
 * Action to save a network under a different name.
 */
public class FileSaveAsAction extends ContextAction<Network> {

	public FileSaveAsAction(NetworkApplication application) {
		super (application.i18n("ACTION-FileSaveAs"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-FileSaveAs-TOOLTIP"));
		// The shortcut is the S key with Shift added, built by
		// UIUtilities.getAcceleratorWithShift.
		putValue(ACCELERATOR_KEY, 
				 UIUtilities.getAcceleratorWithShift(KeyEvent.VK_S));
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		network.saveAs();
	}
	
}
