/*
 * Hides the Hideable found in the global selection context. contextClass names Hideable as the
 * type to act on, and performAction calls its hide method. The name and tooltip come from the
 * ACTION-NetworkEditorHide keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

/**
 * Action to hide an entity in the network editor.
 */
public class NetworkEditorHideAction extends ContextAction<Hideable> {

	private final NetworkApplication application;
	
	public NetworkEditorHideAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorHide"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorHide-TOOLTIP"));
	}

	@Override
	public Class<Hideable> contextClass() {
		return Hideable.class;
	}

	@Override
	public void performAction(Hideable selected) {
		selected.hide();
	}
	
}
