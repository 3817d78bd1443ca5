/*
 * Removes the selected entities from the active network editor's view by making them invisible.
 * The collection overload passes the whole selection to the layout's setVisibleRecursively. The
 * single-item overload has an empty body, so the effect happens only through the collection path.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.NetworkApplication;

import java.util.Collection;

/**
 * Action to remove an entity from a network editor.
 */
public class NetworkEditorRemoveAction extends ContextAction<EntityClient> {

	private final NetworkApplication application;
	
	public NetworkEditorRemoveAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorRemove"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorRemove-TOOLTIP"));
	}

	@Override
	public Class<EntityClient> contextClass() {
		return EntityClient.class;
	}
	
	@Override
	public void performAction(Collection<? extends EntityClient> selected) {
		// Passing false makes the given items invisible in the active panel's network layout; it
		// does not delete them.
		application.activeNetworkEditorPanel().networkLayout().setVisibleRecursively(false, selected);
	}
	
	@Override
	public void performAction(EntityClient focalItem) {
	}
}
