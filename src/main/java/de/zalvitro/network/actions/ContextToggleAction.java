/*
 * Context action with a selected state stored under the Swing SELECTED_KEY. Whenever the lookup
 * result changes and a focal item exists, that state is taken from retrieveSelectionState for the
 * item.
 */
package de.zalvitro.network.actions;

import javax.swing.AbstractAction;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;

public abstract class ContextToggleAction<T> extends ContextAction<T> {

	public ContextToggleAction(String name, Lookup context) {
		super(name, context);
		// The superclass constructor has already run resultChanged, so a value may be set; default
		// to selected only when none is.
		if (getValue(AbstractAction.SELECTED_KEY) == null) {
			putValue(AbstractAction.SELECTED_KEY, true);
		}
	}

	@Override
	public void resultChanged(LookupEvent ev) {
		super.resultChanged(ev);
		T focalItem = super.getFocalItem();
		if (focalItem != null) {
			setActionSelected(retrieveSelectionState(focalItem));
		}
	}

	public void setActionSelected(boolean selected) {
		putValue(AbstractAction.SELECTED_KEY, selected);
	}

	public boolean isActionSelected() {
		return (Boolean) getValue(AbstractAction.SELECTED_KEY);
	}

	protected abstract boolean retrieveSelectionState(T focalItem);
}
