/*
 * Starts printing for the network editor panel in the global context by calling its printEditor
 * method. contextClass names NetworkEditorPanel as the only type this action acts on.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Action to initiate printing a network.
 */
public class NetworkEditorPrintAction extends ContextAction<NetworkEditorPanel> {

	public NetworkEditorPrintAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorPrint"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorPrint-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.printEditor();
	}

	
	
}
