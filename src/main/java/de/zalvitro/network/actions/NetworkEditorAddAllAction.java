/*
 * Makes the network editor panel in the global context show all of its entities through
 * showAllEntities. contextClass names NetworkEditorPanel, so the panel itself is the object
 * performAction receives.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Action to add all entities (that are visually not in the network)
 */
public class NetworkEditorAddAllAction extends ContextAction<NetworkEditorPanel> {

	public NetworkEditorAddAllAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorAddAll"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorAddAll-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.showAllEntities();
	}

}
