/*
 * Callback action that asks the network layout owning the focal entity layout to bring that layout
 * to the front, the counterpart of the to-back action.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeToFrontAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeToFrontAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeToFront"), application
				.i18n("ACTION-EntityNodeToFront-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().bringToFront(layout);
	}
}
