/*
 * Base for actions whose targets are all instances of contextClass in a given lookup. The action
 * listens to that lookup result and is enabled only while at least one matching item is present.
 */
package de.zalvitro.network.actions;

import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public abstract class ContextAction<T> extends CustomizableAction<T> implements
		LookupListener {

	private final Lookup.Result<T> result;

	public ContextAction(String name, Lookup context) {
		super(name);
		result = context.lookupResult(contextClass());
		result.addLookupListener(this);
		// Sets the initial enabled state from items already in the lookup.
		resultChanged(null);
	}

	@Override
	public void resultChanged(LookupEvent ev) {
		setEnabled(!result.allItems().isEmpty());
	}

	@Override
	public Collection<? extends T> getFocalItems() {
		return result.allInstances();
	}

	public abstract Class<T> contextClass();
}
