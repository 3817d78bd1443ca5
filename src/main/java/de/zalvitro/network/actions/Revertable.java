package de.zalvitro.network.actions;

/**
 * Items that support a revert operation.
 */
public interface Revertable {
	
	/**
	 * No arguments; the item decides what reverting restores.
	 */
	public void revert ();
}
