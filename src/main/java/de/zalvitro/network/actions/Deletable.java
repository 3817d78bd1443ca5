package de.zalvitro.network.actions;

/** Interface implemented by items that can be deleted by the user. */
public interface Deletable {

	/** Perform the operation for deleting the item. */
	public void delete();
}
