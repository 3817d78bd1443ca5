/*
 * Callback action that expands the focal entity layout by calling setExpanded(true, true). The
 * second argument is the only difference from the plain expand action.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeExpandAllAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeExpandAllAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeExpandAll"), application
				.i18n("ACTION-EntityNodeExpandAll-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		layout.setExpanded(true, true);
	}
}
