/*
 * Creates a palette template from the selected EntityClient items. The collection overload passes
 * the whole selection to the application's types palette panel through createTemplate. The
 * single-item overload is empty.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.NetworkApplication;

import java.util.Collection;

/**
 * Action to create a template in a palette.
 */
public class PaletteCreateTemplateAction extends ContextAction<EntityClient> {

	/**
	 * Used to reach the types palette panel, since the selection itself does not lead to it.
	 */
	private final NetworkApplication application;
	
	public PaletteCreateTemplateAction(NetworkApplication application) {
		super (application.i18n("ACTION-PaletteCreateTemplate"), application.actionsGlobalContext ());
		this.application = application;
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-PaletteCreateTemplate-TOOLTIP"));
	}

	@Override
	public Class<EntityClient> contextClass() {
		return EntityClient.class;
	}
	
	@Override
	public void performAction(Collection<? extends EntityClient> selected) {
		// The raw cast lets the wildcard-typed selection be passed to createTemplate.
		application.getTypesPalettePanel().createTemplate((Collection) selected);
	}	

	@Override
	public void performAction(EntityClient focalItem) {
	}
}
