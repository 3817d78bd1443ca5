/*
 * Switches the selected EntityClient items of the active network editor to the linksHiddenOnly
 * display mode. The collection overload passes the whole selection to the panel's network layout
 * in one call to setDisplayModeRecursively. The single-item overload is empty, so the mode is
 * applied only through the collection path.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;

import java.util.Collection;

/**
 * Action to hide links only.
 */
public class NetworkEditorHideLinksOnlyAction extends ContextAction<EntityClient> {

	private final NetworkApplication application;
	
	public NetworkEditorHideLinksOnlyAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorHideLinksOnly"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorHideLinksOnly-TOOLTIP"));
	}

	@Override
	public Class<EntityClient> contextClass() {
		return EntityClient.class;
	}
	
	@Override
	public void performAction(Collection<? extends EntityClient> selected) {
		// The editor panel is looked up through the application at call time, not taken from the
		// context.
		application.activeNetworkEditorPanel().networkLayout().setDisplayModeRecursively(EntityLayout.DisplayMode.linksHiddenOnly, selected);
	}

	@Override
	public void performAction(EntityClient focalItem) {
	}
	
}
