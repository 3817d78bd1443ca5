/*
 * Closes the network editor panels found in the global context, with a keyboard accelerator built
 * by UIUtilities from the W key. Unlike the other context actions it stays enabled when no editor
 * exists. Triggering it then asks the application to quit and ends the process once quitting is
 * confirmed.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.NetworkEditorPanel;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

import org.openide.util.LookupEvent;

public class EditorCloseAction extends ContextAction<NetworkEditorPanel> {

	private final NetworkApplication application;

	public EditorCloseAction(NetworkApplication application) {
		super(application.i18n("ACTION-EditorClose"), application
				.actionsGlobalContext());
		this.application = application;
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-EditorClose-TOOLTIP"));
		this.putValue(AbstractAction.ACCELERATOR_KEY,
				UIUtilities.getAccelerator(KeyEvent.VK_W));
	}

	@Override
	public void resultChanged(LookupEvent ev) {
		// Replaces the lookup-driven enabling so the action can still be triggered after the last
		// editor is gone.
		setEnabled(true); // Action enabled even when no editor available
	}

	@Override
	public Class<NetworkEditorPanel> contextClass() {
		return NetworkEditorPanel.class;
	}

	@Override
	public void performAction(Collection<? extends NetworkEditorPanel> neps) {
		if (neps.isEmpty()) {
			if (application.quit()) {
				// No editor left and quitting confirmed: exit
				System.exit(0);
			}
		} else {
			// With editors present, the inherited loop closes each one.
			super.performAction(neps);
		}
	}

	@Override
	public void performAction(NetworkEditorPanel nep) {
		nep.closeMe(true);
	}
}
