/*
 * Wraps an Iterable so that each new iteration lazily maps its elements through the function.
 */
package de.zalvitro.util;

import java.util.function.Function;

public class TransformIterables {
	public static <T,R> Iterable<R> iterable(Iterable<T> coll,Function<? super T, R> transform){
		return () -> new TransformIterator<T,R>(coll.iterator(), transform);
	}
}
