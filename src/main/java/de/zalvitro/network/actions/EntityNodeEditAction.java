/*
 * Localized action that calls edit on the focal manipulatable node, as the double-click action
 * does, but with a name and tooltip.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

public class EntityNodeEditAction
		extends
			CallbackAction<EntityNodeManipulatable> {
	public EntityNodeEditAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeEdit"), application
				.i18n("ACTION-EntityNodeEdit-TOOLTIP"));
	}

	@Override
	public void performAction(EntityNodeManipulatable node) {
		node.edit();
	}
}
