/*
 * Brings the selected EntityClient items in front of the others in the active network editor. The
 * collection overload hands the whole selection to the layout's bringToFront, so the group moves
 * in one call. The single-item overload is empty, so there is no per-item path.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.NetworkApplication;

import java.util.Collection;

/**
 * Action to bring a set of entities to the front.
 */
public class NetworkEditorToFrontAction extends ContextAction<EntityClient> {

	private final NetworkApplication application;
	
	public NetworkEditorToFrontAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorToFront"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorToFront-TOOLTIP"));
	}

	@Override
	public Class<EntityClient> contextClass() {
		return EntityClient.class;
	}
	
	@Override
	public void performAction(Collection<? extends EntityClient> selected) {
		// The editor panel is resolved at run time through the application, separately from where
		// the selection came from.
		application.activeNetworkEditorPanel().networkLayout().bringToFront(selected);
	}

	@Override
	public void performAction(EntityClient focalItem) {
	}
}
