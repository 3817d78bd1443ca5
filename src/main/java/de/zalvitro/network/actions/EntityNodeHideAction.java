/*
 * Callback action that asks the focal layout's network layout to apply the hidden display mode
 * recursively, starting from the layout's client entity.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeHideAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeHideAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeHide"), application
				.i18n("ACTION-EntityNodeHide-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().setDisplayModeRecursively(
				EntityLayout.DisplayMode.hidden, layout.getClient());
	}
}
