/*
 * Defines a context action that dissolves every selected Makro, one after another in the order the
 * collection yields them.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.actions.ContextAction;

import eu.zalvino.block.Makro;

import java.util.Collection;

/**
 * Dissolves given Makros.
 */
public class DissolveMakrosAction extends ContextAction<Makro> {
	private static final long serialVersionUID = 2156211888418231344L;

	public DissolveMakrosAction(NetworkApplication application) {
		super(application.i18n("ACTION-DissolveMakros"), 
				application.actionsGlobalContext());
		putValue(SHORT_DESCRIPTION, application.i18n("ACTION-DissolveMakros-TOOLTIP"));
	}

	@Override
	public Class<Makro> contextClass() {
		return Makro.class;
	}

	@Override
	public void performAction(Makro value) {}
	
	@Override
	public void performAction(Collection<? extends Makro> values) {
		// Each Makro is dissolved independently; an exception from one ends the loop and leaves
		// the later ones undissolved.
		for (Makro m : values) {
			m.dissolve();
		}
	}
}
