package de.zalvitro.network.actions;

/**
 * Items that can be hidden.
 */
public interface Hideable {
	
	/**
	 * Called by NetworkEditorHideAction; the item decides what hiding means.
	 */
	public void hide ();
	
}
