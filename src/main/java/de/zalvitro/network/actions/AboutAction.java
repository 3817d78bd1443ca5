/*
 * Menu action that asks the application to show its about dialog when triggered. Its label and
 * tooltip are read from localized resource keys, and the application reference is kept only for
 * that call.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action showing the "about" dialog of the application.
 */
public class AboutAction extends AbstractAction {

	private final NetworkApplication application;

	public AboutAction(NetworkApplication application) {
		super(application.i18n("ACTION-About"));
		this.putValue(AbstractAction.SHORT_DESCRIPTION, application
				.i18n("ACTION-About-TOOLTIP"));
		this.application = application;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		application.showAbout();
	}
}
