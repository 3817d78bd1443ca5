/*
 * Abstract Association subtype with an extra type parameter X; its constructor only delegates to
 * Association.
 */
package de.zalvitro.network;

public abstract class AssociationPlus<E extends EntityClient, X> extends Association<E> {

	AssociationPlus(SlotOwner owner, SlotType<E> type) {
		super(owner, type);
	}
}
