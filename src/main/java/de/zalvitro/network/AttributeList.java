/*
 * Implements a multi-valued attribute backed by an ArrayList. The read accessors and the
 * package-private *Impl modifiers used by Slot delegate directly to that list. get() and
 * setImpl(E) throw, because they assume a single value.
 */
package de.zalvitro.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class AttributeList<E> extends Attribute<E> {

  private final static String UNSUPPORTED_ERROR =
    "This Operation is not supported by multi-value attributes!";

  // ----------------------------- Instance Variables ---------------------

  private final ArrayList<E> values;

  // ------------------------------- Constructor ---------------------------

  AttributeList(SlotOwner owner, SlotType<E> type) {
    super(owner, type);
    Mult m = type.multiplicity;
    // Sets the initial capacity to 10 when the multiplicity is unbounded, otherwise to the maximum
    // capped at 20. A maximum of 3 gives 3; a maximum of 50 gives 20.
    values = new ArrayList<>(m.isUnbounded() ? 10 : Math.min(20, m.getMaximum()));
  }

  // ------------------------ basis-like methods ---------------------------

  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    else if (getClass() != obj.getClass())
      return false;
    else {
      final AttributeList<E> other = (AttributeList<E>) obj;
      // Equality depends only on the runtime class and the values. The owner and the slot type are
      // ignored.
      return (values == other.values || (values != null && values.equals(other.values)));
    }
  }

  @Override
  public int hashCode() {
    // Derived only from the values, so it agrees with equals.
    int hash = 7;
    hash = 17 * hash + (values != null ? values.hashCode() : 0);
    return hash;
  }

  // ---------------------------- Accessor methods -------------------------

  @Override
  public E get() {
    // A list has no single value; use get(int) instead.
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override
  public boolean isEmpty() {
    return values.isEmpty();
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public boolean contains(Object val) {
    return values.contains(val);
  }

  @Override
  public boolean containsAll(Collection<?> collection) {
    return values.containsAll(collection);
  }

  @Override
  public E get(int index) {
    return values.get(index);
  }

  @Override
  public int indexOf(Object val) {
    return values.indexOf(val);
  }

  @Override
  public int lastIndexOf(Object val) {
    return values.lastIndexOf(val);
  }

  @Override
  public Iterator<E> iterator() {
    // Changes made through the returned iterators, or through subList, act on the backing list
    // directly and do not pass through the *Impl methods.
    return values.iterator();
  }

  @Override
  public ListIterator<E> listIterator() {
    return values.listIterator();
  }

  @Override
  public ListIterator<E> listIterator(int index) {
    return values.listIterator(index);
  }

  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    return values.subList(fromIndex, toIndex);
  }

  @Override
  public Object[] toArray() {
    return values.toArray();
  }

  @Override
  public <T> T[] toArray(T[] arr) {
    return values.toArray(arr);
  }

  // ----------------------------- Modifier methods ---------------------------

  @Override
  void fillFromImpl(Slot<E> thatSlot) {
    // Takes over the other slot's type and replaces every current value with that slot's values,
    // in their iteration order.
    slotType = thatSlot.slotType;
    values.clear();
    values.addAll(thatSlot);
  }

  // ----------------------- Unsupported Modifier methods ---------------------------

  @Override
  void setImpl(E val) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  // ----------------------- Supported Modifier methods ---------------------------

  @Override
  E setImpl(int index, E val) {
    return values.set(index, val);
  }

  @Override
  boolean addImpl(E val) {
    return values.add(val);
  }

  @Override
  void addImpl(int index, E val) {
    values.add(index, val);
  }

  @Override
  boolean addAllImpl(Collection<? extends E> collection) {
    return values.addAll(collection);
  }

  @Override
  boolean addAllImpl(int index, Collection<? extends E> collection) {
    return values.addAll(index, collection);
  }

  @Override
  void clearImpl() {
    values.clear();
  }

  @Override
  boolean removeImpl(Object val) {
    return values.remove(val);
  }

  @Override
  E removeImpl(int index) {
    return values.remove(index);
  }

  /**
   * Removes all this list's elements that are also contained in the specified
   * collection. After this call returns, this list will contain no elements in
   * common with the specified collection.
   */
  @Override
  public List<E> removeAllImpl(Collection<?> coll) {
    // Returns the elements of coll that occur in this list, kept in coll's order, and removes
    // every occurrence of them from values. For example, values [a,b,a] with coll [a,c] returns
    // [a] and leaves [b].
    ArrayList<?> removed = new ArrayList<>(coll);
    removed.retainAll(this);
    values.removeAll(coll);
    return (List<E>) removed;
  }

}
