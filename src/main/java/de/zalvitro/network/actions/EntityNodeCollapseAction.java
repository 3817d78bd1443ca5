/*
 * Callback action that collapses the focal entity layout by calling setExpanded(false, false). The
 * collapse-all action differs only in passing true as the second argument.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeCollapseAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeCollapseAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeCollapse"), application
				.i18n("ACTION-EntityNodeCollapse-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.setExpanded(false, false);
	}
}
