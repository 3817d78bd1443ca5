/*
 * Wraps an Iterable so that each new iteration lazily yields only the elements the predicate
 * accepts.
 */
package de.zalvitro.util;

import java.util.function.Predicate;

public class SelectingIterables {
	public static <T> Iterable<T> iterable(Iterable<T> coll, Predicate<T> predicate){
		return () -> new SelectingIterator<T>(coll.iterator(), predicate);
	}
}
