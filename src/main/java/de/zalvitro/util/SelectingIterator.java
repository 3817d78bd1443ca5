/*
 * Filters another iterator lazily: hasNext looks ahead for the next accepted element and buffers
 * it, and next hands out that buffered element and clears the buffer.
 */
package de.zalvitro.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class SelectingIterator<T> implements Iterator<T> {
	private final Iterator<T> iter;
	private final Predicate<T> predicate;
	/**
	 * A null value here means nothing is buffered, so a null element accepted by the predicate is
	 * skipped rather than returned.
	 */
	private T next;

	public SelectingIterator(Iterator<T> iterator, Predicate<T> predicate) {
		this.iter = iterator;
		this.predicate = predicate;
	}

	@Override
	public boolean hasNext() {
		if(next != null){
			return true;
		}
		while(iter.hasNext() && next == null ){
			T next_ = iter.next();
			if(predicate.test(next_)){
				next = next_;
			}
		}
		return next != null;
	}

	@Override
	public T next() {
		if(!hasNext()){
			throw new NoSuchElementException();
		}
		T result = next;
		next = null;
		return result;
	}

	@Override
	public void remove() {
		iter.remove();
	}
}
