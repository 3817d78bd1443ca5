package de.zalvitro.network.actions;

import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.uiservice.UIUtilities;

import org.openide.util.LookupEvent;

import java.awt.event.KeyEvent;

/**
 * Action to paste entities.
 */
public class NetworkEditorPasteAction extends ContextAction<Pastable> {

	public NetworkEditorPasteAction(NetworkApplication application) {
		super (application.i18n("ACTION-NetworkEditorPaste"), application.actionsGlobalContext ());
		super.putValue(SHORT_DESCRIPTION, application.i18n("ACTION-NetworkEditorPaste-TOOLTIP"));
		putValue(ACCELERATOR_KEY, 
				 UIUtilities.getAccelerator(KeyEvent.VK_V));
		
		// Starts disabled; resultChanged below ignores lookup changes, so this class never
		// re-enables it from the context.
		super.setEnabled(false);
	}

	@Override
	public Class<Pastable> contextClass() {
		return Pastable.class;
	}

	@Override
	public void performAction(Pastable pastable) {
		// The item decides what to paste.
		pastable.paste ();
	}

	@Override
	public void resultChanged(LookupEvent ev) {
		// lookup changes are ignored, so the enabled state is not updated from the context
	}
	
}
