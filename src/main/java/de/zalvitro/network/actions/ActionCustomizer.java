package de.zalvitro.network.actions;

/**
 * When set on a CustomizableAction, it runs instead of the default performAction call.
 */
public interface ActionCustomizer<T> {
	/** Performs the action customization. */
	public void customizeAction(CustomizableAction<T> action);
}
