/*
 * Toggles the indicate-incompleteness flag of the network editor panel in the global context.
 * retrieveSelectionState reads the flag so the action's selected state can match the panel.
 * performAction copies the action's selected state into the panel with setIndicateIncompleteness.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Action to toggle 'indicate incompleteness'.
 */
public class NetworkEditorIncompletenessToggleAction extends ContextToggleAction<NetworkEditorPanel> {

	public NetworkEditorIncompletenessToggleAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorIncompletenessToggle"), application.actionsGlobalContext());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorIncompletenessToggle-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	protected boolean retrieveSelectionState(NetworkEditorPanel nep) {
		return nep.isIndicateIncompleteness();
	}
	
	@Override
	public void performAction(NetworkEditorPanel nep) {
		// The value comes from the action's selection, not from negating isIndicateIncompleteness.
		nep.setIndicateIncompleteness(super.isActionSelected());
	}

}
