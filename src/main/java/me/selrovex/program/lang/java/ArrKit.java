package me.selrovex.program.lang.java;

/**
 * Helpers for arrays.
 */
public interface ArrKit {

	/**
	 * @return true for null or an array with no elements
	 */
	static boolean isEmpty(final Object[] array) {
		// Null is tested first, so length is never read on a null array.
		return array == null || array.length == 0;
	}

}
