package de.zalvitro.network.actions;

/**
 * Items that can be shown.
 */
public interface Showable {

	/**
	 * Called by NetworkEditorShowAction to bring a hidden item back.
	 */
	public void show ();
}
