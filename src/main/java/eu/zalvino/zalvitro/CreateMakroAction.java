/*
 * Defines a context action that turns the selected MakroComponent entities into a macro in the
 * current network. The collection form of performAction casts the current network to InselNetwork,
 * asks it to build the macro from all given values, and clears the editor selection only when
 * creation succeeds.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.actions.ContextAction;

import eu.zalvino.block.MakroComponent;

import java.util.Collection;

/**
 * Macro creation action.
 */
public class CreateMakroAction extends ContextAction<MakroComponent> {
	private static final long serialVersionUID = -1489786457481884719L;

	private final NetworkApplication application;

	public CreateMakroAction(NetworkApplication application) {
		super(application.i18n("ACTION-CreateMakro"), 
				application.actionsGlobalContext());
		this.application = application;
		putValue(SHORT_DESCRIPTION, application.i18n("ACTION-CreateMakro-TOOLTIP"));
	}

	@Override
	public Class<MakroComponent> contextClass() {
		return MakroComponent.class;
	}

	@Override
	public void performAction(MakroComponent value) {}
	
	@Override
	public void performAction(Collection<? extends MakroComponent> values) {
		InselNetwork inselNetwork = (InselNetwork)application.currentNetwork();
		
		try {
			inselNetwork.createMakro(values);
		} catch(IllegalArgumentException ex) {
			application.showInfoDialog(null, "DIALOG-CannotCreateMakro");
			return;
		}
		
		application.activeNetworkEditorPanel().deselectAllEntities();
	}
}
