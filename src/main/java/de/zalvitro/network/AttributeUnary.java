/*
 * Stores a single attribute value of type E in one field and presents it through the list-like API
 * of Attribute as a list of size zero or one, where null means empty. Queries read the field
 * directly, the Impl mutators called from the superclass overwrite or clear it, and both iterators
 * walk the value at most once. Operations that only make sense for several values throw
 * UnsupportedOperationException with one shared message.
 */
package de.zalvitro.network;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** Implementation of attributes that hold at most one value. The most
 * important operations are supported, but the functionality is incomplete and
 * unimportant functionality is blocked, e.g., {@link Iterator#remove()}.
 * @param <E> The type of the attribute's value. */
class AttributeUnary<E> extends Attribute<E> {
  private static final String UNSUPPORTED_ERROR = "This Operation is not "
      + "supported by unary attributes!";
  /**
   * The only element state; null stands for an empty attribute, so null can never be held as an
   * element.
   */
  E value;
  AttributeUnary(SlotOwner owner, SlotType<E> type) {
    super(owner, type);
  }

  /**
   * Equality looks only at the held value and the exact runtime class, not at owner or slot type;
   * two empty attributes of the same class are equal.
   */
  @SuppressWarnings("unchecked")
  @Override public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    AttributeUnary<E> other = (AttributeUnary<E>) obj;
    if (this.value != other.value
        && (this.value == null || !this.value.equals(other.value))) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mixes in only the value, matching equals; an empty attribute hashes to 41 * 7 = 287.
    int hash = 7;
    hash = 41 * hash + (this.value != null ? this.value.hashCode() : 0);
    return hash;
  }

  @Override
  public E get() { return value; }

  @Override
  public boolean isEmpty() { return value == null; }

  @Override
  public int size() { return value == null ? 0 : 1; }

  @Override
  public boolean contains(Object val) {
    return value != null && value.equals(val);
  }

  @Override
  public boolean containsAll(Collection<?> collection) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override
  public E get(int index) {
    // The index goes through checkIndex before the sole value is returned.
    checkIndex(index);
    return get();
  }

  @Override
  public int indexOf(Object val) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override
  public int lastIndexOf(Object val) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }
  
  @Override
  public Iterator<E> iterator() { return this.new Itr(); }

  @Override
  public ListIterator<E> listIterator() { return this.new ListItr(); }
  
  @Override
  public ListIterator<E> listIterator(int index) {
    // The index is checked shifted down by one, as addImpl(int, E) also does; the returned
    // iterator still starts before the value whatever index is given.
    checkIndex(index-1);
    return this.new ListItr();
  }

  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override
  public Object[] toArray() { return null; }

  @Override
  public <T> T[] toArray(T[] arr) { return null; }

  @Override void fillFromImpl(Slot<E> thatSlot) {
    // Takes over both the slot type and the current value of the other slot, so this attribute
    // mirrors it afterwards.
    slotType = thatSlot.slotType;
    value = thatSlot.get();
  }

  @Override void setImpl(E val) { value = val; }

  @Override E setImpl(int index, E val) {
    checkIndex(index);
    E was = value;
    value = val;
    return was;
  }

  /**
   * Precondition, checked only when assertions are enabled: the attribute is empty, otherwise the
   * previous value is silently overwritten. Always reports a change.
   */
  @Override boolean addImpl(final E val) {
    assert value == null;
    value = val;
    return true;
  }

  @Override void addImpl(int index, E val) {
    checkIndex(index-1);
    addImpl(val);
  }

  @Override boolean addAllImpl(Collection<? extends E> collection) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override boolean addAllImpl(int index, Collection<? extends E> collection) {
    throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
  }

  @Override void clearImpl() { value = null; }

  /**
   * Yields true only when the value equalled val and was cleared; an empty attribute or a
   * different value yields false.
   */
  @Override boolean removeImpl(Object val) {
    if (value == null) {
      return false;
    }
    if (value.equals(val)) {
      clearImpl();
    }
    return value == null;
  }

  @Override E removeImpl(int index) {
    checkIndex(index);
    E was = value;
    clearImpl();
    return was;
  }

  @Override
  public List<E> removeAllImpl(Collection<?> coll) {
    // Hands back the removed value as a one-element list, or an empty list when nothing matched,
    // so callers see exactly what was dropped.
    if (value != null && coll.contains(value)) {
      E val = value;
      clearImpl();
      return Collections.singletonList(val);
    } else return Collections.emptyList();
  }
  
  private class Itr implements Iterator<E> {
    /**
     * Set once next() has returned the value, which makes the iterator yield it at most once.
     */
    boolean iteratedYet = false;
    public boolean hasNext() { return !iteratedYet && value != null; }
    public E next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      this.iteratedYet = true;
      return value;
    }
    public void remove() {
      throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }
  }
  
  private class ListItr extends Itr implements ListIterator<E> {
    public boolean hasPrevious() { return iteratedYet; }
    /**
     * Stepping back clears the flag, so a following next() returns the same value again.
     */
    public E previous() {
      if (iteratedYet && value != null) {
        this.iteratedYet = false;
        return value;
      } else throw new NoSuchElementException();
    }
    public int nextIndex() { return hasNext() ? 1 : 0; }
    public int previousIndex() { return iteratedYet && value != null ? 0 : -1; }
    public void set(E o) {
      throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }
    public void add(E o) {
      throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
    }
  }
}
