/*
 * Callback action that asks the focal layout's network layout to apply the notHidden display mode
 * recursively, starting from the layout's client entity.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeShowAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeShowAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeShow"), application
				.i18n("ACTION-EntityNodeShow-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().setDisplayModeRecursively(
				EntityLayout.DisplayMode.notHidden, layout.getClient());
	}
}
