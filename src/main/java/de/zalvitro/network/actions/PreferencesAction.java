/*
 * Opens the dialog for the application's settings by calling showPreferences. It extends
 * AbstractAction directly instead of ContextAction, so it does not depend on any selection and is
 * enabled by default.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to open the dialog to edit the application's settings.
 */
public class PreferencesAction extends AbstractAction {

	/**
	 * Kept so that actionPerformed can reach showPreferences.
	 */
	private final NetworkApplication application;
	
	public PreferencesAction(NetworkApplication application) {
		super (application.i18n("ACTION-Preferences"));
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-Preferences-TOOLTIP"));
		this.application = application;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		application.showPreferences();
	}
	
}
