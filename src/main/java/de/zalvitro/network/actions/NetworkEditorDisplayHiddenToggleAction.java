/*
 * Toggles whether the network editor panel in the global context displays hidden entities.
 * retrieveSelectionState reads isDisplayHiddenEntities so the toggle can reflect the panel's
 * state. performAction pushes the action's selected state back through setDisplayHiddenEntities,
 * which keeps the flag and the toggle in step.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Action to change the state 'display hidden entities'.
 */
public class NetworkEditorDisplayHiddenToggleAction extends ContextToggleAction<NetworkEditorPanel> {

	public NetworkEditorDisplayHiddenToggleAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorDisplayHiddenToggle"), application.actionsGlobalContext());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorDisplayHiddenToggle-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	protected boolean retrieveSelectionState(NetworkEditorPanel nep) {
		return nep.isDisplayHiddenEntities();
	}
	
	@Override
	public void performAction(NetworkEditorPanel nep) {
		// The panel is given the action's own selected state, so the flag follows the toggle
		// rather than being inverted here.
		nep.setDisplayHiddenEntities(super.isActionSelected());
	}

}
