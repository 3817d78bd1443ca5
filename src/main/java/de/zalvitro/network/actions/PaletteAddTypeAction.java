/*
 * Adds a new type to the types palette. The Network from the global context is used only to reach
 * its application, whose types palette panel then runs addType.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

/**
 * Action to add a new type to the palette.
 */
public class PaletteAddTypeAction extends ContextAction<Network> {

	public PaletteAddTypeAction(NetworkApplication application) {
		super (application.i18n("ACTION-PaletteAddType"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-PaletteAddType-TOOLTIP"));
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		// The palette is reached through the network's own application, since no application field
		// is stored here.
		network.application().getTypesPalettePanel().addType();
	}
	
}
