/*
 * Defines a callback action that dissolves the Makro behind one entity layout, with label and
 * tooltip taken from i18n keys.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.actions.CallbackAction;

import eu.zalvino.block.Makro;

/**
 * Dissolves a single Makro.
 */
public class EntityNodeDissolveMakroAction extends CallbackAction<EntityLayout> {
	private static final long serialVersionUID = 2340076646532267923L;

	public EntityNodeDissolveMakroAction(NetworkApplication application) {
		super(application.i18n("ACTION-DissolveMakro"), application.
				i18n("ACTION-DissolveMakro-TOOLTIP"));
	}

	@Override
	public void performAction(EntityLayout layout) {
		// The cast expects the layout's client to be a Makro; any other client type throws
		// ClassCastException.
		Makro makro = (Makro)layout.getClient();
		makro.dissolve();
	}
}
