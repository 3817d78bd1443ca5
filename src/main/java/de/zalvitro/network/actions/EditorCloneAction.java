/*
 * Action enabled while the global selection context holds a network editor panel. When triggered
 * it asks every such panel to clone itself, and its name and tooltip come from localized keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

import javax.swing.AbstractAction;

public class EditorCloneAction extends ContextAction<NetworkEditorPanel> {
	public EditorCloneAction(NetworkApplication application) {
		super(application.i18n("ACTION-EditorClone"), application
				.actionsGlobalContext());
		this.putValue(
				AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-EditorClone-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.cloneMe();
	}
}
