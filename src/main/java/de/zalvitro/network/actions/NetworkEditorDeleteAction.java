/*
 * Deletes the Deletable found in the global selection context by calling its delete method. The
 * action is labelled through i18n keys and bound to the Delete key.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

import javax.swing.KeyStroke;

import java.awt.event.KeyEvent;

/**
 * Action to delete deletable items.
 */
public class NetworkEditorDeleteAction extends ContextAction<Deletable> {

	public NetworkEditorDeleteAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorDelete"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorDelete-TOOLTIP"));
		// A modifier mask of 0 means the bare Delete key, with no Shift, Ctrl or other modifier.
		super.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
	}

	@Override
	public Class<Deletable> contextClass() {
		return Deletable.class;
	}

	@Override
	public void performAction(Deletable deletable) {
		deletable.delete();
	}
	
}
