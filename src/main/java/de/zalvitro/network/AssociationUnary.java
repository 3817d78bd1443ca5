/*
 * Holds an association with at most one target in a single field, presenting it through the
 * list-style Slot API as a list of size 0 or 1. Membership and removal by object compare by
 * identity, and bulk and search operations throw UnsupportedOperationException. The iterators read
 * the field live rather than from a snapshot. The *Impl mutators write the field directly, and
 * addImpl expects it to be empty.
 */
package de.zalvitro.network;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class AssociationUnary<E extends EntityClient> extends Association<E> {

    private static final String UNSUPPORTED_ERROR = "This Operation is not supported by unary associations!";

    /**
     * The single target, or null when empty; isEmpty, size and the iterators are all derived from
     * it.
     */
    E reference;

    AssociationUnary(SlotOwner owner, SlotType<E> type) {
        super(owner, type);
    }

    @Override
    public E get() {
        return reference;
    }

    @Override
    public boolean isEmpty() {
        return reference == null;
    }

    @Override
    public int size() {
        return reference == null ? 0 : 1;
    }

    @Override
    public boolean contains(Object ref) {
        /* compares by identity */
        return reference != null && reference == ref;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    public E get(int index) {
        checkIndex(index);
        return reference;
    }

    @Override
    public int indexOf(Object ref) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    public int lastIndexOf(Object ref) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    public Iterator<E> iterator() {
        return new Itr();
    }

    @Override
    public ListIterator<E> listIterator() {
        return new ListItr();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        // Checks index - 1, so index 1 is validated as index 0 would be in get. The iterator is
        // created exactly as by listIterator().
        checkIndex(index - 1);
        return new ListItr();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    public Object[] toArray() {
        return null;
    }

    @Override
    public <T> T[] toArray(T[] arr) {
        return null;
    }

    @Override
    void fillFromImpl(Slot<E> thatSlot) {

        slotType = thatSlot.slotType;
        reference = thatSlot.get();
    }

    @Override
    void setImpl(E ref) {
        reference = ref;
    }

    @Override
    E setImpl(int index, E ref) {
        checkIndex(index);
        // Returns the previous target, or null if there was none.
        E was = get();
        reference = ref;
        return was;
    }

    @Override
    boolean addImpl(E ref) {
        // The guard is an assertion only: with assertions off, an existing target is overwritten
        // and true is still returned.
        assert reference == null;
        reference = ref;
        return true;
    }

    @Override
    void addImpl(int index, E ref) {
        checkIndex(index - 1);
        addImpl(ref);
    }

    @Override
    boolean addAllImpl(Collection<? extends E> collection) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    boolean addAllImpl(int index, Collection<? extends E> collection) {
        throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }

    @Override
    void clearImpl() {
        reference = null;
    }

    @Override
    boolean removeImpl(Object ref) {
        // Returns true only when the target was actually cleared. An equal but distinct object
        // does not match, leaving the reference and returning false.
        if (reference == null) {
            return false;
        }
        if (reference == ref) {
            reference = null;
        }
        return reference == null;
    }

    @Override
    E removeImpl(int index) {
        checkIndex(index);
        E was = reference;
        reference = null;
        return was;
    }

    @Override
    public List<E> removeAllImpl(Collection<?> coll) {
        // Here coll.contains applies the collection's own equality rather than identity. A removed
        // target comes back as a one-element list, otherwise the result is an empty list.
        if (reference != null && coll.contains(reference)) {
            E ref = reference;
            clearImpl();
            return Collections.singletonList(ref);
        }
        return Collections.emptyList();
    }

    /**
     * One-shot iterator: iteratedYet records that the element was returned, so hasNext turns false
     * after one call to next.
     */
    private class Itr implements Iterator<E> {

        boolean iteratedYet = false;

        @Override
        public boolean hasNext() {
            // Reads reference live, so clearing the association before next makes the iterator
            // report no element.
            return !iteratedYet && reference != null;
        }

        @Override
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            iteratedYet = true;
            return reference;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
        }
    }

    private class ListItr extends Itr implements ListIterator<E> {

        @Override
        public boolean hasPrevious() {
            return iteratedYet;
        }

        @Override
        public E previous() {
            // previous also rechecks reference and throws if the target was cleared after next.
            if (!iteratedYet || reference == null) {
                throw new NoSuchElementException();
            }
            iteratedYet = false;
            return reference;
        }

        @Override
        public int nextIndex() {
            return hasNext() ? 1 : 0;
        }

        @Override
        public int previousIndex() {
            // 0 once the element has been returned, -1 before that or when empty.
            return iteratedYet && reference != null ? 0 : -1;
        }

        @Override
        public void set(E o) {
            throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
        }

        @Override
        public void add(E o) {
            throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
        }
    }
}
