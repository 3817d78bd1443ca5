/*
 * Toggle action for network editor panels in the global context: triggering docks or undocks each
 * panel. The selected state is true while the focal panel is not docked, and it is refreshed
 * whenever the context changes.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

import javax.swing.AbstractAction;

public class EditorDockingAction extends
		ContextToggleAction<NetworkEditorPanel> {
	public EditorDockingAction(NetworkApplication application) {
		super(application.i18n("ACTION-EditorDetach"), application
				.actionsGlobalContext());
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-EditorDetach-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.dockOrUndock();
	}

	@Override
	protected boolean retrieveSelectionState(NetworkEditorPanel nep) {
		return !nep.isDocked();
	}
}
