/*
 * Keeps the auto-show-new-entities flag of the network editor panel in the global context in step
 * with a toggle action. retrieveSelectionState reads the flag from the panel so the action's
 * selected state can mirror it. performAction writes the action's current selection back into the
 * panel.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Action to toggle 'auto-add'-state.
 */
public class NetworkEditorAutoAddToggleAction  extends ContextToggleAction<NetworkEditorPanel> {

	public NetworkEditorAutoAddToggleAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorAutoAddToggle"), application.actionsGlobalContext());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorAutoAddToggle-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	protected boolean retrieveSelectionState(NetworkEditorPanel nep) {
		return nep.isAutoShowNewEntities();
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		// The panel flag is set to the action's selected state as it stands, not flipped from its
		// own old value.
		nep.setAutoShowNewEntities (super.isActionSelected());
	}

}
