/*
 * Makes a Showable from the global selection context visible again by calling show. Because
 * contextClass names Showable, the Showable itself, not an editor panel, is what performAction
 * receives.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

/**
 * Action to re-add a hidden item to the network editor.
 */
public class NetworkEditorShowAction extends ContextAction<Showable> {

	private final NetworkApplication application;
	
	public NetworkEditorShowAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorShow"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorShow-TOOLTIP"));
	}

	@Override
	public Class<Showable> contextClass() {
		return Showable.class;
	}

	@Override
	public void performAction(Showable selected) {
		selected.show();
	}
	
}
