package me.selrovex.u8d35u9633DearSun.exception;

/**
 * Tells what a named value was and what was expected of it.
 */
public class Advice {
	private final String name;
	private final Object actual;
	private final Object expected;

	/**
	 * Values are stored as given, so actual may be null, as in the 400 for a missing name.
	 */
	public Advice(final String name, final Object actual, final Object expected) {
		this.name = name;
		this.actual = actual;
		this.expected = expected;
	}

	public String getName() {
		return name;
	}

	public Object getActual() {
		return actual;
	}

	public Object getExpected() {
		return expected;
	}

}
