/*
 * Callback action with no name or tooltip that calls edit on the focal manipulatable node.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

public class EntityNodeDoubleClickAction
		extends
			CallbackAction<EntityNodeManipulatable> {
	public EntityNodeDoubleClickAction(NetworkApplication application) {
		super(null, null);
	}

	@Override
	public void performAction(EntityNodeManipulatable node) {
		node.edit();
	}
}
