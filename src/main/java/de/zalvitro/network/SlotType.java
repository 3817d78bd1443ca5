/*
 * Holds the metadata for one slot of an entity type: its reflected field, owning entity type,
 * localized label, multiplicity and the client states in which editing is blocked. It also builds
 * the chain of accessors that every change to a slot of this type passes through. SimpleAccessor
 * sits at the tail, does the change and notifies the owner. UpdatingAccessor, which is left out
 * for ASThatEnd, adds a conditional owner notification. MandatoryAccessor, at the head for
 * mandatory slots only, tracks incompleteness. createAccessorChain must run before
 * initUpdatingAccessorDecorator, and setNotUpdating then splices the updating accessor out of the
 * chain or back into it.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;

import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * Metadata about a slot.
 * @param <E> element type
 */
abstract class SlotType<E> extends TypesTreeNode {
  /**
   * Reflected field behind the slot; its name is the key for the label lookup and is returned by
   * slotFieldName.
   */
  final Field slotField;
  final EntityType<? extends EntityClient> entityType;
  private final String label;
  /**
   * Built from the Multiplicity annotation; isMandatory decides whether a MandatoryAccessor heads
   * the chain, and signature starts the tooltip text.
   */
  final Mult multiplicity;

  /** The {@link NoEditing} flags from {@link #slotField}. */
  private final BitSet noEditingStates;

  /** Whether a slot of this type is added to the updating slots of the state. */
  private final boolean updatingByDefault;

  int slotIndex;

  /*  +-----------------------+
   *  | Accessors and Modifiers
   *  +-----------------------+
   */

  /** First accessor/mutator, never {@code null}. */
  SlotAccessor<E> accessor;

  /** The accessor in the chain right before {@link #updatingAccessor}, or {@code null} if that one is first. */
  SlotAccessor<E> updatingAccessorDecorator;

  /** The accessor for slot value updating, should always be part of {@link #accessor}.
    * @see #updatingAccessorDecorator */
  UpdatingAccessor updatingAccessor;

  /*  +------------------+
   *  | Construction
   *  +------------------+
   */

  SlotType(Field slot, EntityType<? extends EntityClient> entityType, Multiplicity mult,
      NoEditing noEditing, boolean updating) {
    this.slotField = slot;
    this.entityType = entityType;
    this.label = entityType.application().i18nEntityType(entityType.clientClass(), slotFieldName(), slotFieldName());
    this.multiplicity = Mult.create(mult);
    // Only ASThatEnd subtypes may pass no NoEditing annotation, as the assert checks; the null
    // states then make isEditable return false in every client state.
    if (noEditing == null) {
      assert this instanceof ASThatEnd;
      this.noEditingStates = null;
    } else {
      this.noEditingStates = EntityType.decodeEditingStates(noEditing.value());
    }
    this.updatingByDefault = updating;
  }

  abstract Slot<E> createSlotFor(Entity<?> owner);

  abstract Class classOfValues();

  /**
   * Builds the chain from the tail outwards, so the last wrapper becomes the head. A mandatory
   * slot that is not ASThatEnd ends as MandatoryAccessor --> UpdatingAccessor --> SimpleAccessor.
   */
  void createAccessorChain() {
    accessor = new SimpleAccessor();
    if (! (this instanceof ASThatEnd)) {
      // The chained assignment remembers the updating accessor so doSetNotUpdating can later
      // splice it out and back in.
      accessor = updatingAccessor = new UpdatingAccessor(accessor);
    }
    if (multiplicity.isMandatory()) {
      accessor = new MandatoryAccessor(accessor);
    }
  }

  /**
   * Requires createAccessorChain to have run. The loop walks from the head to the node whose next
   * is updatingAccessor. For Mandatory --> Updating --> Simple it stops at the MandatoryAccessor.
   * For Updating --> Simple it runs off the end and leaves null, which means the updating accessor
   * is itself the head.
   */
  void initUpdatingAccessorDecorator() {
    assert ! isNotUpdating();
    updatingAccessorDecorator = accessor;
    while (updatingAccessorDecorator != null && updatingAccessorDecorator.nextAccessor != updatingAccessor)
      updatingAccessorDecorator = updatingAccessorDecorator.nextAccessor;
    // Applies the default state. Because doSetNotUpdating returns early when nothing changes, this
    // relies on the slot reporting updating at this point, as the assert at the top demands.
    if (! (this instanceof ASThatEnd))
      setNotUpdating(! updatingByDefault);
  }

  void setNotUpdating(boolean b) {
    doSetNotUpdating(b);
  }

  /**
   * With b true, the updating accessor is bypassed by pointing its predecessor, or the head itself
   * when there is none, at its successor. With b false, it is linked back in at the same place.
   * For Mandatory --> Updating --> Simple, true sets the MandatoryAccessor's next to the
   * SimpleAccessor, and false restores it.
   */
  void doSetNotUpdating(boolean b) {
    // Returning early keeps the not-updating counter from being raised or lowered twice for the
    // same state.
    if (isNotUpdating() == b)
      return;
    if (b) {
      if (updatingAccessorDecorator == null)
        accessor = updatingAccessor.nextAccessor;
      else
        updatingAccessorDecorator.nextAccessor = updatingAccessor.nextAccessor;
      incrNotUpdatingCount();
    } else {
      if (updatingAccessorDecorator == null)
        accessor = updatingAccessor;
      else
        updatingAccessorDecorator.nextAccessor = updatingAccessor;
      decrNotUpdatingCount();
    }
  }

  /*  +----------------+
   *  | Simple getters
   *  +----------------+
   */

  @Override
  DefaultTreeModel typesTreeModel() {
    return entityType.typesTreeModel();
  }

  /** Whether the current client state allows editing of this slot. */
  boolean isEditable() {
    if (noEditingStates == null)
      return false;
    // A set bit at the index of the current client state means editing is blocked in that state.
    return ! noEditingStates.get(network().clientState());
  }

  Network network() {
    return entityType.network();
  }

  public String slotFieldName() {
    return slotField.getName();
  }

  Class<? extends EntityClient> clientClass() {
    return entityType.clientClass();
  }

  /** Collect all entity clients in {@link EntityType#allClients()} which have incomplete ({@link Slot#isIncomplete()}) slot. */
  Collection<EntityClient<?>> incompleteEntityClients() {
    // A HashSet holds each client only once and keeps no order.
    Collection<EntityClient<?>> incomplete = new HashSet<EntityClient<?>>();
    for (EntityClient<?> ec: entityType.allClients())
      if (ec.e().isIncomplete(this))
        incomplete.add(ec);
    return incomplete;
  }

  public String label() {
    return label;
  }

  @Override String toolTipText() {
    String tip = super.toolTipText();
    // When the superclass gives no tip, the result is the multiplicity signature alone; otherwise
    // it is the signature, a comma and a space, then the tip.
    return multiplicity.signature() + (tip == null ? "" : (", " + tip));
  }

  /*  +---------------------------------+
   *  | Accessor and Modifier Operations
   *  +---------------------------------+
   */

  abstract class SlotAccessor<U> {
    /**
     * Null only on the SimpleAccessor at the tail of the chain.
     */
    SlotAccessor<U> nextAccessor;

    SlotAccessor() {
    }

    SlotAccessor(SlotAccessor<U> next) {
      nextAccessor = next;
    }

    abstract void fillFrom(Slot<U> slot, Slot<U> that);

    abstract void set(Slot<U> slot, U val);

    abstract U set(Slot<U> slot, int idx, U val);

    abstract boolean add(Slot<U> slot, U val);

    abstract void add(Slot<U> slot, int idx, U val);

    abstract boolean addAll(Slot<U> slot, Collection<? extends U> vals);

    abstract boolean addAll(Slot<U> slot, int idx, Collection<? extends U> vals);

    abstract void clear(Slot<U> slot);

    abstract boolean remove(Slot<U> slot, U val);

    abstract U remove(Slot<U> slot, int idx);

    abstract List<U> removeAll(Slot<U> slot, Collection<?> vals);

    /**
     * Prints the rest of the chain as well, for example "MandatoryAccessor --> UpdatingAccessor
     * --> SimpleAccessor".
     */
    @Override public String toString() {
      StringBuilder str = new StringBuilder(getClass().getSimpleName());
      if (nextAccessor != null)
        str.append(" --> ").append(nextAccessor.toString());
      return str.toString();
    }
  }

  /** Simple accessor is at the end of the accessor chain and doing the low-level operations. */
  private class SimpleAccessor extends SlotAccessor<E> {
    private SimpleAccessor() {
      super(null); // no next accessor
    }

    /**
     * Delegates the actual change to the slot's Impl methods, then calls the owner's changedSlot.
     */
    @Override final void fillFrom(Slot<E> slot, Slot<E> that) {
      slot.fillFromImpl(that);
      slot.slotOwner.changedSlot(slot);
    }

    @Override final void set(Slot<E> slot, E val) {
      // A null value throws IllegalArgumentException with a localized message before the slot is
      // touched.
      checkNull(val);
      slot.setImpl(val);
      slot.slotOwner.changedSlot(slot);
    }

    @Override final E set(Slot<E> slot, int idx, E val) {
      checkNull(val);
      E ret = slot.setImpl(idx, val);
      slot.slotOwner.changedSlot(slot);
      return ret;
    }

    @Override final boolean add(Slot<E> slot, E val) {
      checkNull(val);
      // Overflow is checked for the number of elements being added before any change is made.
      slot.checkOverflow(1);
      boolean changed = slot.addImpl(val);
      // The owner is notified whatever addImpl returned.
      slot.slotOwner.changedSlot(slot);
      return changed;
    }

    @Override final void add(Slot<E> slot, int idx, E val) {
      checkNull(val);
      slot.checkOverflow(1);
      slot.addImpl(idx, val);
      slot.slotOwner.changedSlot(slot);
    }

    @Override final boolean addAll(Slot<E> slot, Collection<? extends E> vals) {
      // Every element is checked for null, and the overflow check uses the whole collection size,
      // before anything is added. A null anywhere in vals therefore leaves the slot unchanged.
      for (E val: vals)
        checkNull(val);
      slot.checkOverflow(vals.size());
      boolean ret = slot.addAllImpl(vals);
      // Bulk operations notify only when the slot actually changed.
      if (ret) slot.slotOwner.changedSlot(slot);
      return ret;
    }

    @Override final boolean addAll(Slot<E> slot, int idx, Collection<? extends E> vals) {
      for (E val: vals)
        checkNull(val);
      slot.checkOverflow(vals.size());
      boolean ret = slot.addAllImpl(idx, vals);
      if (ret) slot.slotOwner.changedSlot(slot);
      return ret;
    }

    @Override final void clear(Slot<E> slot) {
      // Clearing an empty slot does nothing and sends no notification.
      if (slot.size() > 0) {
        slot.clearImpl();
        slot.slotOwner.changedSlot(slot);
      }
    }

    @Override final boolean remove(Slot<E> slot, E val) {
      boolean ret = slot.removeImpl(val);
      if (ret) slot.slotOwner.changedSlot(slot);
      return ret;
    }

    @Override final E remove(Slot<E> slot, int idx) {
      E removed = slot.removeImpl(idx);
      slot.slotOwner.changedSlot(slot);
      return removed;
    }

    @Override List<E> removeAll(Slot<E> slot, Collection<?> vals) {
      List<E> removed = slot.removeAllImpl(vals);
      if (! removed.isEmpty())
        slot.slotOwner.changedSlot(slot);
      return removed;
    }

    private void checkNull(E elt) {
      if (elt == null)
        throw new IllegalArgumentException(entityType.application().i18n("ERROR-SlotNull"));
    }
  }

  /** Accessor to notify the slot owner conditionally when a slot has been changed.
    * Can be turned off so it has no more effect with
    * {@link SlotType#doSetNotUpdating(boolean)} */
  private class UpdatingAccessor extends SlotAccessor<E> {
    private UpdatingAccessor(SlotAccessor<E> next) {
      super(next);
    }

    /**
     * The next accessor runs first, so changedSlotConditionally sees the slot already changed and
     * after SimpleAccessor's unconditional notification. If the next accessor throws, no
     * conditional notification is sent.
     */
    @Override final void fillFrom(Slot<E> slot, Slot<E> that) {
      nextAccessor.fillFrom(slot, that);
      slot.slotOwner.changedSlotConditionally(slot);
    }

    @Override final void set(Slot<E> slot, E val) {
      nextAccessor.set(slot, val);
      slot.slotOwner.changedSlotConditionally(slot);
    }

    @Override final E set(Slot<E> slot, int idx, E val) {
      E ret = nextAccessor.set(slot, idx, val);
      slot.slotOwner.changedSlotConditionally(slot);
      return ret;
    }

    @Override final boolean add(Slot<E> slot, E val) {
      boolean changed = nextAccessor.add(slot, val);
      slot.slotOwner.changedSlotConditionally(slot);
      return changed;
    }

    @Override final void add(Slot<E> slot, int idx, E val) {
      nextAccessor.add(slot, idx, val);
      slot.slotOwner.changedSlotConditionally(slot);
    }

    @Override final boolean addAll(Slot<E> slot, Collection<? extends E> vals) {
      boolean ret = nextAccessor.addAll(slot, vals);
      // Applies the same notify-only-on-change rule as SimpleAccessor for bulk and value-based
      // removal.
      if (ret) slot.slotOwner.changedSlotConditionally(slot);
      return ret;
    }

    @Override final boolean addAll(Slot<E> slot, int idx, Collection<? extends E> vals) {
      boolean ret = nextAccessor.addAll(slot, idx, vals);
      if (ret) slot.slotOwner.changedSlotConditionally(slot);
      return ret;
    }

    @Override final void clear(Slot<E> slot) {
      nextAccessor.clear(slot);
      slot.slotOwner.changedSlotConditionally(slot);
    }

    @Override final boolean remove(Slot<E> slot, E val) {
      boolean ret = nextAccessor.remove(slot, val);
      if (ret) slot.slotOwner.changedSlotConditionally(slot);
      return ret;
    }

    @Override final E remove(Slot<E> slot, int idx) {
      E ret = nextAccessor.remove(slot, idx);
      slot.slotOwner.changedSlotConditionally(slot);
      return ret;
    }

    @Override List<E> removeAll(Slot<E> slot, Collection<?> vals) {
      List<E> removed = nextAccessor.removeAll(slot, vals);
      if (! removed.isEmpty())
        slot.slotOwner.changedSlotConditionally(slot);
      return removed;
    }
  }

  /** Accessor to change incompleteness when a slot has been changed. */
  private class MandatoryAccessor extends SlotAccessor<E> {
    MandatoryAccessor(SlotAccessor<E> next) {
      super(next);
    }

    @Override final void fillFrom(Slot<E> slot, Slot<E> that) {
      // Records incompleteness before the change so updateIncompleteness can compare it with the
      // state afterwards. If the inner chain throws, for a null value or an overflow, the update
      // is skipped.
      boolean wasIncomplete = slot.isIncomplete();
      nextAccessor.fillFrom(slot, that);
      slot.updateIncompleteness(wasIncomplete);
    }

    @Override final void set(Slot<E> slot, E val) {
      boolean wasIncomplete = slot.isIncomplete();
      nextAccessor.set(slot, val);
      slot.updateIncompleteness(wasIncomplete);
    }

    @Override final E set(Slot<E> slot, int idx, E val) {
      boolean wasIncomplete = slot.isIncomplete();
      E ret = nextAccessor.set(slot, idx, val);
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override final boolean add(Slot<E> slot, E val) {
      boolean wasIncomplete = slot.isIncomplete();
      boolean ret = nextAccessor.add(slot, val);
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override final void add(Slot<E> slot, int idx, E val) {
      boolean wasIncomplete = slot.isIncomplete();
      nextAccessor.add(slot, idx, val);
      slot.updateIncompleteness(wasIncomplete);
    }

    @Override final boolean addAll(Slot<E> slot, Collection<? extends E> vals) {
      boolean wasIncomplete = slot.isIncomplete();
      boolean ret = nextAccessor.addAll(slot, vals);
      // The incompleteness update runs even when addAll reports no change.
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override final boolean addAll(Slot<E> slot, int idx, Collection<? extends E> vals) {
      boolean wasIncomplete = slot.isIncomplete();
      boolean ret = nextAccessor.addAll(slot, idx, vals);
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override final void clear(Slot<E> slot) {
      boolean wasIncomplete = slot.isIncomplete();
      nextAccessor.clear(slot);
      slot.updateIncompleteness(wasIncomplete);
    }

    @Override final boolean remove(Slot<E> slot, E val) {
      boolean wasIncomplete = slot.isIncomplete();
      boolean ret = nextAccessor.remove(slot, val);
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override final E remove(Slot<E> slot, int idx) {
      boolean wasIncomplete = slot.isIncomplete();
      E ret = nextAccessor.remove(slot, idx);
      slot.updateIncompleteness(wasIncomplete);
      return ret;
    }

    @Override List<E> removeAll(Slot<E> slot, Collection<?> vals) {
      boolean wasIncomplete = slot.isIncomplete();
      List<E> removed = nextAccessor.removeAll(slot, vals);
      slot.updateIncompleteness(wasIncomplete);
      return removed;
    }
  }
}
