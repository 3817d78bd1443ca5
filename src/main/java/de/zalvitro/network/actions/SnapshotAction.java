/*
 * Bound to NetworkEditorPanel through the global context like the other editor actions, and
 * labelled from the ACTION-SnapshotAction keys. performAction receives the panel, but its body is
 * empty.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;

/**
 * Snapshot action for the network editor; performing it has no effect.
 */
public class SnapshotAction extends ContextAction<NetworkEditorPanel> {

	public SnapshotAction(NetworkApplication application) {
		super (application.i18n("ACTION-SnapshotAction"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-SnapshotAction-TOOLTIP"));
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
	}

}
