package me.selrovex.u8d35u9633DearSun.coll;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Helpers for collections and iterators.
 */
public interface CollKit {

	/**
	 * @return a sequential stream of the iterator's elements, in the iterator's order
	 */
	static <T> Stream<T> stream(final Iterator<T> iterator) {
		// The size is unknown to the stream, and the iterator is consumed as the stream runs, so
		// the stream can be used only once.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
	}

}
