/*
 * Owner told when its slots change or their completeness counts shift.
 */
package de.zalvitro.network;

interface SlotOwner {
    
    void changedSlot(AttributeOrAssociation slot);

    void changedSlotConditionally(AttributeOrAssociation slot);

    void incrIncompleteCount(SlotType<?> slotType);

    void decrIncompleteCount(SlotType<?> slotType);
    
}
