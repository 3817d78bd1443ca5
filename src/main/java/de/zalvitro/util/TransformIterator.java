/*
 * Applies the function to each element only when next is called; hasNext and remove go straight to
 * the source, so the source's position is the only state kept.
 */
package de.zalvitro.util;

import java.util.Iterator;
import java.util.function.Function;

public class TransformIterator<T,R> implements Iterator<R> {
	
	private final Iterator<T> iter;
	private final Function<? super T,R> transform;

	public TransformIterator(Iterator<T> iterator, Function<? super T, R> transform) {
		this.iter = iterator;
		this.transform = transform;
	}

	public boolean hasNext() {
		return iter.hasNext();
	}

	public R next() {
		return transform.apply(iter.next());
	}

	public void remove() {
		iter.remove();
	}


}
