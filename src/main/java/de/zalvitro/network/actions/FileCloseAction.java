/*
 * Context action enabled while a network is in the global selection context. Triggering it calls
 * close on each network found there, and its name and tooltip come from localized keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

import javax.swing.AbstractAction;

public class FileCloseAction extends ContextAction<Network> {
	public FileCloseAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileClose"), application
				.actionsGlobalContext());
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileClose-TOOLTIP"));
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
