/*
 * Callback action that calls setVisibleRecursively(false, client) on the focal layout's network
 * layout. Unlike the hide action, it changes visibility rather than display mode.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeRemoveAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeRemoveAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeRemove"), application
				.i18n("ACTION-EntityNodeRemove-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().setVisibleRecursively(
				false, layout.getClient());
	}
}
