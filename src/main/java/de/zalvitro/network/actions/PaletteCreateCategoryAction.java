/*
 * Creates a category in the types palette. The Network from the global context serves only to
 * reach its application, and that application's types palette panel performs createCategory.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;

/**
 * Action to create a category in the palette.
 */
public class PaletteCreateCategoryAction extends ContextAction<Network> {

	public PaletteCreateCategoryAction(NetworkApplication application) {
		super (application.i18n("ACTION-PaletteCreateCategory"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-PaletteCreateCategory-TOOLTIP"));
	}

	@Override
	public Class<Network> contextClass() {
		return Network.class;
	}

	@Override
	public void performAction(Network network) {
		// The palette panel belongs to the network's application, so the result does not depend on
		// which network was selected.
		network.application().getTypesPalettePanel().createCategory();
	}

}
