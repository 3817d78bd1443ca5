/*
 * Rebuilds the types palette. The Network from the global context is used only to reach its
 * application, whose types palette panel then runs rebuildPalette.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

/**
 * Action to rebuild the palette.
 */
public class PaletteRebuildAction extends ContextAction<Network> {

	public PaletteRebuildAction(NetworkApplication application) {
		super (application.i18n("ACTION-PaletteRebuild"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-PaletteRebuild-TOOLTIP"));
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		// The network serves only as a route to the application; the network itself is left
		// untouched.
		network.application().getTypesPalettePanel().rebuildPalette();
	}

}
