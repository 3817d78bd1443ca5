/*
 * Saves an open network on request. The constructor hands the base class the application's lookup
 * of open networks instead of the global selection context, and performAction calls save on the
 * Savable it receives.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

/**
 * Action to save all networks.
 */
public class FileSaveAllAction extends ContextAction<Savable> {

	public FileSaveAllAction(NetworkApplication application) {
		super (application.i18n("ACTION-FileSaveAll"), application.openNetworksLookup ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-FileSaveAll-TOOLTIP"));
	}
	
	@Override
	public Class<Savable> contextClass() {
		// Savable, not Network, is the type this action works with, so any Savable in the
		// open-networks lookup qualifies.
		return Savable.class;
	}

	@Override
	public void performAction(Savable savable) {
		savable.save ();
	}
	
}
