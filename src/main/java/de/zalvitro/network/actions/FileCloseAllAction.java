/*
 * Runs the same close call as the single-file action, but takes its items from the lookup of open
 * networks rather than the global context. It therefore closes every open network and is enabled
 * while any exists.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

import javax.swing.AbstractAction;

public class FileCloseAllAction extends ContextAction<Network> {
	public FileCloseAllAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileCloseAll"), application
				.openNetworksLookup());
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileCloseAll-TOOLTIP"));
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		network.close();
	}
}
