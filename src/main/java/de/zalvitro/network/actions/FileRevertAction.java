/*
 * Context action over items implementing Revertable in the global context. It is enabled while at
 * least one is present and calls revert on each when triggered.
 */
package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;

import javax.swing.AbstractAction;

public class FileRevertAction extends ContextAction<Revertable> {
	public FileRevertAction(NetworkApplication application) {
		super(application.i18n("ACTION-FileRevert"), application
				.actionsGlobalContext());
		this.putValue(AbstractAction.SHORT_DESCRIPTION,
				application.i18n("ACTION-FileRevert-TOOLTIP"));
	}

	@Override
	public Class<Revertable> contextClass() {
		return Revertable.class;
	}

	@Override
	public void performAction(Revertable revertable) {
		revertable.revert();
	}
}
