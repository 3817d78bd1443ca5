/*
 * Abstract action that, when triggered, either hands itself to an installed customizer or runs
 * performAction on every focal item in turn. Subclasses supply the focal items and the per-item
 * operation, and getFocalItem returns the first item or null.
 */
package de.zalvitro.network.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

public abstract class CustomizableAction<T> extends AbstractAction {

	private ActionCustomizer<T> actionCustomizer;

	public CustomizableAction() {
	}

	public CustomizableAction(String name) {
		super(name);
	}

	public void setActionCustomizer(ActionCustomizer<T> actionCustomizer) {
		this.actionCustomizer = actionCustomizer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Goes through the collection overload, which subclasses may override while the default
		// loops over each item.
		if (actionCustomizer == null) {
			performAction(getFocalItems());
		} else {
			actionCustomizer.customizeAction(this);
		}
	}

	public abstract Collection<? extends T> getFocalItems();

	public T getFocalItem() {
		Collection<? extends T> delegates = getFocalItems();
		return delegates.isEmpty() ? null : delegates.iterator().next();
	}

	public abstract void performAction(T focalItem);

	public void performAction(Collection<? extends T> focalItems) {
		for (T t : focalItems) {
			performAction(t);
		}
	}
}
