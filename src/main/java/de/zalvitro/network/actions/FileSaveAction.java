/*
 * Context action over Savable items in the global context, enabled while at least one is present.
 * Triggering it calls save on each, and it is bound to a keyboard accelerator built by UIUtilities
 * from the S key.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class FileSaveAction extends ContextAction<Savable> {
	public FileSaveAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileSave"), application
				.actionsGlobalContext());
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileSave-TOOLTIP"));
		this.putValue(AbstractAction.ACCELERATOR_KEY,
				UIUtilities.getAccelerator(KeyEvent.VK_S));
	}

	@Override
	public Class<Savable> contextClass() {
		return Savable.class;
	}

	@Override
	public void performAction(Savable savable) {
		savable.save();
	}
}
