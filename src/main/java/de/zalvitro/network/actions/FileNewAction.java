/*
 * Action that asks the application to create a new network together with its editor. It is bound
 * to a keyboard accelerator built by UIUtilities from the N key, and its label and tooltip come
 * from localized resource keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class FileNewAction extends AbstractAction {

	private final NetworkApplication application;

	public FileNewAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileNew"));
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileNew-TOOLTIP"));
		this.putValue(AbstractAction.ACCELERATOR_KEY,
				UIUtilities.getAccelerator(KeyEvent.VK_N));
		this.application = application;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		application.createNewNetworkAndEditor();
	}
}
