/*
 * Callback action that asks the network layout owning the focal entity layout to send that layout
 * to the back, the counterpart of the to-front action.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeToBackAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeToBackAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeToBack"), application
				.i18n("ACTION-EntityNodeToBack-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().sendToBack(layout);
	}
}
