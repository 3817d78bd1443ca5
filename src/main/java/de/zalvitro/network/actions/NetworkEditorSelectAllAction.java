/*
 * Selects the entities of the network editor panel in the global context through
 * selectAllEntities. contextClass binds the action to NetworkEditorPanel. Its accelerator is built
 * from the A key by UIUtilities, and its name and tooltip come from the
 * ACTION-NetworkEditorSelectAll keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.KeyEvent;

/**
 * Action to select all entities (that are visually in the network)
 */
public class NetworkEditorSelectAllAction extends ContextAction<NetworkEditorPanel> {

	public NetworkEditorSelectAllAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorSelectAll"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorSelectAll-TOOLTIP"));
		putValue(ACCELERATOR_KEY, 
				 UIUtilities.getAccelerator(KeyEvent.VK_A));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.selectAllEntities();
	}

}
