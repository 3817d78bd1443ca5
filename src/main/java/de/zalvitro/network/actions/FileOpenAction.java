/*
 * Action that asks the application to open a file. It is bound to a keyboard accelerator built by
 * UIUtilities from the O key, and its label and tooltip come from localized resource keys.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class FileOpenAction extends AbstractAction {

	private final NetworkApplication application;

	public FileOpenAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileOpen"));
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileOpen-TOOLTIP"));
		this.putValue(AbstractAction.ACCELERATOR_KEY,
				UIUtilities.getAccelerator(KeyEvent.VK_O));
		this.application = application;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		application.openFile();
	}
}
