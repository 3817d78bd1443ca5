/*
 * Deletes the focal entity only when its network accepts deleting the one-element set and that set
 * also passes the incompleteness check. The second check runs only if the first succeeds.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.Entity;
import de.zalvitro.network.NetworkApplication;

import java.util.Collections;
import java.util.Set;

public class EntityDeleteAction extends CallbackAction<Entity> {
	public EntityDeleteAction(NetworkApplication application) {
		super(application.i18n("ACTION-EntityDelete"), application
				.i18n("ACTION-EntityDelete-TOOLTIP"));
	}

	@Override
	public void performAction(Entity entity) {
		Set<Entity<?>> entities = Collections.<Entity<?>> singleton(entity);
		if (entity.network().checkIfDeletionIsOK(entities)
				&& entity.network().checkIncompletenessForDeletion(entities)) {
			entity.delete();
		}
	}
}
