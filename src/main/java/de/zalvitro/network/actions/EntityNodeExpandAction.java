/*
 * Callback action that expands the focal entity layout by calling setExpanded(true, false). The
 * expand-all action differs only in its second argument.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeExpandAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeExpandAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeExpand"), application
				.i18n("ACTION-EntityNodeExpand-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.setExpanded(true, false);
	}
}
