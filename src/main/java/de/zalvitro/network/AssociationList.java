/*
 * Holds an association with several targets in an ArrayList, forwarding reads and the *Impl
 * mutators to it. The single-value accessors get() and setImpl(E) throw
 * UnsupportedOperationException, so callers must use indexed or collection access. fillFromImpl
 * copies both the slot type and the contents of another slot. removeAllImpl reports which of the
 * given elements were actually present.
 */
package de.zalvitro.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class AssociationList<E extends EntityClient> extends Association<E> {

    private static final String UNSUPPORTED_ERROR = "This Operation is not supported by multi-reference associations!";

    ArrayList<E> references;

    AssociationList(SlotOwner owner, SlotType<E> type) {
        super(owner, type);
        // Initial capacity is 10 when unbounded, otherwise the multiplicity maximum capped at 20:
        // a maximum of 5 gives 5, a maximum of 50 gives 20.
        Mult m = type.multiplicity;
        references = new ArrayList<>(m.isUnbounded() ? 10 : StrictMath.min(20, m.getMaximum()));
    }

    @Override
    public E get() {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    public boolean isEmpty() {
        return references.isEmpty();
    }

    @Override
    public int size() {
        return references.size();
    }

    @Override
    public boolean contains(Object ref) {
        return references.contains(ref);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return references.containsAll(collection);
    }

    @Override
    public E get(int index) {
        return references.get(index);
    }

    @Override
    public int indexOf(Object ref) {
        return references.indexOf(ref);
    }

    @Override
    public int lastIndexOf(Object ref) {
        return references.lastIndexOf(ref);
    }

    @Override
    public Iterator<E> iterator() {
        return references.iterator();
    }

    @Override
    public ListIterator<E> listIterator() {
        return references.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return references.listIterator(index);
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return references.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return references.toArray();
    }

    @Override
    public <T> T[] toArray(T[] arr) {
        return references.toArray(arr);
    }

    @Override
    void fillFromImpl(Slot<E> thatSlot) {

        // The slot type is taken over as well, so afterwards this slot reports the source slot's
        // type.
        slotType = thatSlot.slotType;

        // The list is cleared before adding, so it ends up equal to thatSlot's elements instead of
        // having them appended.
        references.clear();
        references.addAll(thatSlot);
    }

    @Override
    void setImpl(E ref) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    E setImpl(int index, E ref) {
        return references.set(index, ref);
    }

    @Override
    boolean addImpl(E ref) {
        return references.add(ref);
    }

    @Override
    void addImpl(int index, E ref) {
        references.add(index, ref);
    }

    @Override
    boolean addAllImpl(Collection<? extends E> collection) {
        return references.addAll(collection);
    }

    @Override
    boolean addAllImpl(int index, Collection<? extends E> collection) {
        return references.addAll(index, collection);
    }

    @Override
    void clearImpl() {
        references.clear();
    }

    @Override
    boolean removeImpl(Object ref) {
        return references.remove(ref);
    }

    @Override
    E removeImpl(int index) {
        return references.remove(index);
    }

    @Override
    public List<E> removeAllImpl(Collection<?> coll) {
        // The result is worked out before removing: a copy of coll reduced to elements this
        // association contains. For coll [a, x] and references [a, b] the result is [a], and
        // duplicates in coll stay in the result.
        ArrayList<?> removed = new ArrayList<>(coll);
        removed.retainAll(this);
        // removeAll drops every occurrence of each element of coll, not only the first.
        references.removeAll(coll);
        return (List<E>) removed;
    }
}
