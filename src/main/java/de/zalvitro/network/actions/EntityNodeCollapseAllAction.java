/*
 * Callback action that collapses the focal entity layout by calling setExpanded(false, true). The
 * second argument is the only difference from the plain collapse action.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeCollapseAllAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeCollapseAllAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeCollapseAll"), application
				.i18n("ACTION-EntityNodeCollapseAll-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.setExpanded(false, true);
	}
}
