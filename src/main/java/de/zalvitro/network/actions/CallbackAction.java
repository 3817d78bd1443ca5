/*
 * Base for actions whose target is handed in from outside through setFocalItem rather than looked
 * up from a context. The focal collection is empty while no item is set, and otherwise holds
 * exactly that one item.
 */
package de.zalvitro.network.actions;

import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;

public abstract class CallbackAction<T> extends CustomizableAction<T> {

	private T focalItem;

	public CallbackAction(String name, String tooltip) {
		super(name);
		this.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
	}

	public void setFocalItem(T focalItem) {
		this.focalItem = focalItem;
	}

	@Override
	public T getFocalItem() {
		return focalItem;
	}

	@Override
	public Collection<? extends T> getFocalItems() {
		return (focalItem == null) ? Collections.<T> emptyList() : Collections
				.singletonList(focalItem);
	}
}
