/*
 * Copies the current EntityClient selection from the global context. The collection overload of
 * performAction does the work by handing the whole selection to the active network editor panel's
 * copy. The single-item overload has an empty body, so nothing happens item by item.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.KeyEvent;
import java.util.Collection;

/**
 * Action to copy entities.
 */
public class NetworkEditorCopyAction extends ContextAction<EntityClient> {

	/**
	 * Used to reach the active network editor panel at the moment the action runs.
	 */
	private final NetworkApplication application;
	
	public NetworkEditorCopyAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorCopy"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorCopy-TOOLTIP"));
		// The shortcut is built by UIUtilities from the C key.
		putValue(ACCELERATOR_KEY, 
				 UIUtilities.getAccelerator(KeyEvent.VK_C));
	}

	@Override
	public Class<EntityClient> contextClass() {
		return EntityClient.class;
	}

	@Override
	public void performAction(EntityClient focalItem) {
	}
	
	@Override
	public void performAction(Collection<? extends EntityClient> selected) {
		// The raw cast lets the wildcard-typed selection be passed on to copy.
		application.activeNetworkEditorPanel().copy((Collection) selected);
	}
}
