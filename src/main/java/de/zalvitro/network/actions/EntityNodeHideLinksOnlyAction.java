/*
 * Callback action that asks the focal layout's network layout to apply the linksHiddenOnly display
 * mode recursively, starting from the layout's client entity, rather than the fully hidden mode.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeHideLinksOnlyAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeHideLinksOnlyAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeHideLinksOnly"), application
				.i18n("ACTION-EntityNodeHideLinksOnly-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.getNetworkLayout().setDisplayModeRecursively(
				EntityLayout.DisplayMode.linksHiddenOnly, layout.getClient());
	}
}
