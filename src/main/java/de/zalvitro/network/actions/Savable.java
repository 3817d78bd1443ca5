/*
 * Single-method contract; FileSaveAllAction acts on Savable items through save.
 */
package de.zalvitro.network.actions;

/**
 * Savable items.
 */
public interface Savable {
	
	public void save ();
}
