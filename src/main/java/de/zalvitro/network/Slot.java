package de.zalvitro.network;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** Values of an attribute or association of an entity.
 *  <p>
 *  Subclasses of <code>Slot</code> wrap the attribute or association into a
 *  list supporting UML validation for multiplicity.
 */
abstract class Slot<E> implements List<E>, AttributeOrAssociation {

    static final String UNSUPPORTED_STRING = "This Operation is not supported by ";
    
    /** Entity this slot belongs to */
    final SlotOwner slotOwner;

    /** Attribute or associationType this slot is referring to */
    SlotType<E> slotType;
    
    /**
     * The owner is kept for the life of the slot; the slot type can be reassigned.
     */
    Slot(SlotOwner owner, SlotType<E> type) {
        slotOwner = owner;
        slotType = type;
    }

    abstract void release();
    abstract void storeTo(XMLStreamWriter writer) throws XMLStreamException;
    
    /** Validates that {@code size() + changes <= maximum}. */
    final void checkOverflow(int numOfNewEntries) {
        // Throws a MultiplicityException with a localized message naming the slot type, before
        // anything is changed.
        if (wouldOverflow(numOfNewEntries))
            throw new MultiplicityException(slotType.entityType.application().i18n("ERROR-SlotOverflow", slotType));
    }

    /** Validates that {@code size() + numOfNewEntries <= maximum} */
    boolean wouldOverflow(int numOfNewEntries) {
        // For example, with size 2 and two new entries, 4 is checked against the multiplicity
        // maximum.
        return slotType.multiplicity.exceedsMaximum(size()+numOfNewEntries);
    }

    /** Increments the incomplete count of the owner if this slot is incomplete */
    void initializeIncompleteness() {
        // Each call increments once, so call it once per slot setup or the owner's count is
        // skewed.
        if (isIncomplete()) slotOwner.incrIncompleteCount(slotType);
    }

    /** Decrements the incomplete entities count of the slot type if this slot is incomplete */
    void releaseIncompleteness() {
        if (isIncomplete()) slotType.decrIncompleteEntitiesCount();
    }

    /** Updates incomplete count of the owner if the completeness of this slot changed
     *  
     *  @param  wasIncomplete   true, if slot was incomplete before this method is called
     */
    final void updateIncompleteness(boolean wasIncomplete) {
        // The caller must capture isIncomplete() before changing the slot. Only a change of state
        // adjusts the count: with minimum 1, going from size 1 to 0 increments it, and going from
        // 0 to 0 leaves it alone.
        if (isIncomplete()) {if (!wasIncomplete) slotOwner.incrIncompleteCount(slotType);}
        else if (wasIncomplete) slotOwner.decrIncompleteCount(slotType);
    }
    
    /** Checks if the specified index is valid in context of this class */
    void checkIndex(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size());
    }

    @Override
    public EntityClient client() {
        // Only valid for slots owned by an Entity; with assertions disabled, other owners fail
        // with ClassCastException instead.
        assert slotOwner instanceof Entity;
        return ((Entity) slotOwner).client();
    }
    
    /** Returns whether the logical number of members is < minimum */
    @Override
    public final boolean isIncomplete() {
        // With minimum 2, a slot of size 1 is incomplete; an empty slot with minimum 0 is
        // complete.
        return size() < slotType.multiplicity.getMinimum();
    }

    /** Returns the field that actually stores the represented feature */
    @Override
    public Field field() {
        return slotType.slotField;
    }

    @Override
    public final Class classOfValues() {
        return slotType.classOfValues();
    }

    /** Returns the single value of this slot */
    public abstract E get();

    /** Returns the single value of this slot like {@link #get()},
     *  or {@code fallback} if that is null.
     */
    public E get(E fallback) {
        E result = get();
        // A stored null and a missing value both give the fallback.
        return result==null ? fallback : result;
    }

    @Override
    public abstract boolean isEmpty();

    @Override
    public abstract int size();

    @Override
    public abstract boolean contains(Object obj);

    @Override
    public abstract boolean containsAll(Collection<?> coll);

    @Override
    public abstract E get(int index);
    
    /** Returns value at index like get(index)
     *  but returns {@code fallback} if the index is out of bounds
     */
    public E get(int index, E fallback) {
        // A negative or too large index gives the fallback; other exceptions still propagate.
        try {return get(index);}
        catch (IndexOutOfBoundsException ex) {return fallback;}
    }

    @Override
    public abstract int indexOf(Object obj);

    @Override
    public abstract int lastIndexOf(Object obj);

    @Override
    public abstract Iterator<E> iterator();

    @Override
    public abstract ListIterator<E> listIterator();

    @Override
    public abstract ListIterator<E> listIterator(int index);

    @Override
    public abstract List<E> subList(int fromIndex, int toIndex);

    @Override
    public abstract Object[] toArray();

    @Override
    public abstract <T> T[] toArray(T[] a);

    void fillFrom(Slot<E> thatSlot) {
        // Filling from an equal slot is skipped; otherwise the accessor performs it like every
        // other change.
        if (!equals(thatSlot)) slotType.accessor.fillFrom(this, thatSlot);
    }
    
    abstract void fillFromImpl(Slot<E> thatSlot);
    
    public final void set(E obj) {
        // Public mutators go through the slot type's accessor instead of changing the list
        // directly; the list change itself belongs in the matching Impl method.
        slotType.accessor.set(this, obj);
    }
    
    /** Implementation of {@link #set(Object)} */
    abstract void setImpl(E obj);

    @Override
    public E set(int index, E obj) {
        return slotType.accessor.set(this, index, obj);
    }
    
    /** Implementation of {@link #set(int, Object)} */
    abstract E setImpl(int index, E obj);

    @Override
    public boolean add(E obj) {
        return slotType.accessor.add(this, obj);
    }

    /** Implementation of {@link #add(Object)} */
    abstract boolean addImpl(E obj);

    @Override
    public void add(int index, E obj) {
        slotType.accessor.add(this, index, obj);
    }

    /** Implementation of {@link #add(int, Object)} */
    abstract void addImpl(int index, E obj);

    @Override
    public boolean addAll(Collection<? extends E> values) {
        return slotType.accessor.addAll(this, values);
    }

    /** Implementation of {@link #addAll(Collection)} */
    abstract boolean addAllImpl(Collection<? extends E> values);

    @Override
    public boolean addAll(int index, Collection<? extends E> coll) {
        return slotType.accessor.addAll(this, index, coll);
    }

    /** Implementation of {@link #addAll(int, Collection)} */
    abstract boolean addAllImpl(int index, Collection<? extends E> coll);
    
    @Override 
    public final void clear() {
        slotType.accessor.clear(this);
    }
    
    /** Implementation of {@link #clear()} */
    abstract void clearImpl();

    @Override
    public boolean remove(Object obj) {
        try {
            // The cast is unchecked at runtime because of erasure. A ClassCastException thrown
            // further down becomes false, as List.remove allows for foreign objects.
            return slotType.accessor.remove(this, (E) obj);
        } catch (ClassCastException ex) {
            return false;
        }
    }
    
    /** Implementation of {@link #remove(Object)} */
    abstract boolean removeImpl(Object obj);
    
    @Override
    public E remove(int index) {
        return slotType.accessor.remove(this, index);
    }

    /** Implementation of {@link #remove(int)} */
    abstract E removeImpl(int index);
    
    @Override
    public boolean removeAll(Collection<?> coll) {
        List<E> removed = slotType.accessor.removeAll(this, coll);
        // True only if at least one value was actually removed.
        return !removed.isEmpty();
    }
    
    /** Implementation of {@link #removeAll(Collection)}, returns the removed values */
    abstract List<E> removeAllImpl(Collection<?> coll);

    @Override
    public boolean retainAll(Collection<?> coll) {
        // Values are collected first and removed in one removeAll, so the iterator is not
        // disturbed. For example, slot [a, b, c] retaining [b] removes a and c and returns true.
        ArrayList<E> toBeRemoved = new ArrayList<>();
        Iterator<E> it = iterator();
        while (it.hasNext()) {
            E elem = it.next();
            if (!coll.contains(elem)) toBeRemoved.add(elem);
        }
        return removeAll(toBeRemoved);
    }

}
