/*
 * Holds at most one value behind the list-like Attribute interface, where a null value means
 * empty, so the size is 0 or 1 and index-based calls fall back to that single value. Reads go
 * straight to the value field. Every mutating Impl method writes the field and then calls
 * possiblyUpdateObservable. That helper does nothing until asObservableValue has lazily built the
 * JavaFX property. After that, each change schedules a value-changed event on the FX application
 * thread, and listeners read the current value through getValue. Multi-element operations such as
 * addAll, subList or indexOf throw UnsupportedOperationException.
 */
package de.zalvitro.network;

import com.sun.javafx.binding.ExpressionHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;

@SuppressWarnings("serial")
class AttributeUnary<E> extends Attribute<E> {

	/**
	 * Shared message for every operation that needs more than one element or a positional search.
	 */
	private static final String UNSUPPORTED_ERROR = "This Operation is not supported by unary attributes!";

	/**
	 * this very <b>is</b> the attribute: its single value, or null if empty.
	 */
	E value;
	
	/**
	 * Created lazily by asObservableValue; while it is null, mutations skip Platform.runLater
	 * entirely.
	 */
	private AttributeUnary<E>.ReadOnlyPropertyImpl fxProperty = null;

	AttributeUnary(final SlotOwner slotOwner, final SlotType<E> slotType) {
		super(slotOwner, slotType);
	}
	
	// ******* NON-IMPLEMENTING OVERRIDDEN METHODS FROM JAVA.LANG.OBJECT *******
	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the runtime class and the value, so two empty unary attributes
		// compare equal whatever owner or slot type they have.
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		@SuppressWarnings("unchecked") AttributeUnary<E> other =
				(AttributeUnary<E>)obj;
		// Values match when both are null or the same reference, otherwise only through
		// value.equals.
		if (value != other.value &&
				(value == null || !value.equals(other.value))) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		int hash = 7;
		// Consistent with equals: an empty attribute hashes to 41 * 7 = 287.
		hash = 41 * hash + (value != null ? value.hashCode() : 0);
		return hash;
	}

	// ******* READ-ONLY OPERATIONS FROM JAVA.UTIL.COLLECTION *****************
	@Override
	public E get() {
		return value;
	}
	@Override
	public boolean isEmpty() {
		return value == null;
	}
	@Override
	public int size() {
		return value == null ? 0 : 1;
	}
	@Override
	public boolean contains(Object val) {
		// Null is never contained, since a null value means the attribute is empty.
		return value != null && value.equals(val);
	}
	@Override
	public boolean containsAll(Collection<?> collection) {
		throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
	}
	@Override
	public E get(int index) {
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
	public Iterator<E> iterator() {
		return new Itr();
	}
	@Override
	public ListIterator<E> listIterator() {
		return new ListItr();
	}
	@Override
	public ListIterator<E> listIterator(int index) {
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

	// ********************* IMPLEMENT MODIFIES **************************
	@Override
	void fillFromImpl(final Slot<E> thatSlot) {
		// Takes over the other slot's type as well as its value before notifying.
		this.slotType = thatSlot.slotType;
		value = thatSlot.get();
		possiblyUpdateObservable();
	}
	@Override
	void setImpl(E val) {
		value = val;
		possiblyUpdateObservable();
	}
	@Override
	E setImpl(int index, E val) {
		checkIndex(index);
		final E was = value;
		value = val;
		possiblyUpdateObservable();
		return was;
	}
	@Override
	boolean addImpl(E val) {
		// Only meant for an empty attribute; with assertions disabled, an existing value is simply
		// overwritten.
		assert value == null;
		value = val;
		possiblyUpdateObservable();
		return true;
	}
	@Override
	void addImpl(int index, E val) {
		checkIndex(index - 1);
		addImpl(val);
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
		value = null;
		possiblyUpdateObservable();
	}
	@Override
	boolean removeImpl(Object val) {
		// Returns true only when the value matched and was cleared; an empty attribute or a
		// different value yields false.
		if (value == null) {
			return false;
		}
		if (value.equals(val)) {
			clearImpl();
		}
		return value == null;
	}
	@Override
	E removeImpl(int index) {
		checkIndex(index);
		final E was = value;
		clearImpl();
		return was;
	}
	@Override
	@SuppressWarnings("unchecked")
	public List<E> removeAllImpl(final Collection<?> coll) {
		// The result lists the removed value, or is empty when nothing matched; both lists are
		// immutable.
		if (value != null && coll.contains(value)) {
			final E val = value;
			clearImpl();
			return Collections.singletonList(val);
		} else {
			return Collections.emptyList();
		}
	}
	// ******* ITERATORS ******************************************************
	private class Itr implements Iterator<E> {
		/**
		 * One-shot flag: hasNext is true only before the single value has been returned, and only
		 * while the live value field is non-null.
		 */
		boolean iteratedYet = false;
		public boolean hasNext() {
			return !iteratedYet && value != null;
		}
		public E next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			} else {
				iteratedYet = true;
				return value;
			}
		}
		public void remove() {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}
	}
	private class ListItr extends Itr implements ListIterator<E> {
		/**
		 * Shares the flag with Itr; previous resets it, so next can return the value again, and
		 * the indices 0 and 1 mirror positions in a one-element list.
		 */
		public boolean hasPrevious() {
			return iteratedYet;
		}
		public E previous() {
			if (iteratedYet && value != null) {
				iteratedYet = false;
				return value;
			} else {
				throw new NoSuchElementException();
			}
		}
		public int nextIndex() {
			return hasNext() ? 1 : 0;
		}
		public int previousIndex() {
			return iteratedYet && value != null ? 0 : -1;
		}
		public void set(E o) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}
		public void add(E o) {
			throw new UnsupportedOperationException(UNSUPPORTED_ERROR);
		}
	}
	
	/* Helper für JAVA<->FX Zwangsbindung */
	private void possiblyUpdateObservable()
	{
		// runLater defers the event to the FX thread, so listeners run after the mutation returns
		// and see whatever value is current by then.
		if(fxProperty != null)
			Platform.runLater(()->{fxProperty.fireValueChangedEvent();});
	}
	
	@Override
	public ReadOnlyProperty<E> asObservableValue()
	{
		if(fxProperty == null)
		{
			fxProperty = new ReadOnlyPropertyImpl();
		}
		
		return fxProperty;
	}
	
	private class ReadOnlyPropertyImpl implements ReadOnlyProperty<E>
	{
		/**
		 * Stays null until the first listener is added; the static ExpressionHelper methods return
		 * the replacement helper, which is why every add and remove reassigns this field.
		 */
		ExpressionHelper<E> helper;
		
		public ReadOnlyPropertyImpl() {
		}

		@Override
		public void addListener(InvalidationListener listener)
		{
			helper = ExpressionHelper.addListener(helper, this, listener);			
		}

		@Override
		public void removeListener(InvalidationListener listener)
		{
			helper = ExpressionHelper.removeListener(helper, listener);			
		}
		
		@Override
		public void addListener(ChangeListener<? super E> listener)
		{
			helper = ExpressionHelper.addListener(helper, this, listener);
		}

		@Override
		public void removeListener(ChangeListener<? super E> listener)
		{
			helper = ExpressionHelper.removeListener(helper, listener);			
		}
		
		protected void fireValueChangedEvent()
		{
			ExpressionHelper.fireValueChangedEvent(helper);
		}

		@Override
		public Object getBean()
		{
			// The bean is the slot owner and the name is the slot's field name, so FX bindings can
			// identify the source.
			return slotOwner;
		}

		@Override
		public String getName() {
			return slotType.slotFieldName();
		}

		@Override
		public E getValue()
		{
			return AttributeUnary.this.get();
		}
	}
}
