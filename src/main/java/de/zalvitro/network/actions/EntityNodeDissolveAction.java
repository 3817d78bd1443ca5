/*
 * Callback action with a localized name and tooltip that takes an entity layout as its focal item
 * when triggered.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

public class EntityNodeDissolveAction
		extends
			CallbackAction<EntityLayout> {
	public EntityNodeDissolveAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityNodeDissolve"), application
				.i18n("ACTION-EntityNodeDissolve-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
	}
}
