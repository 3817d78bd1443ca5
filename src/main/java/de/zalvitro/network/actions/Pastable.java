package de.zalvitro.network.actions;

/**
 * Items that support a paste operation.
 */
public interface Pastable {
	
	/**
	 * Called by NetworkEditorPasteAction; the item decides what to paste.
	 */
	public void paste ();
}
