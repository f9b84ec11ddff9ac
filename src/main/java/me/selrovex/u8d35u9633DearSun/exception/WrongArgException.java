package me.selrovex.u8d35u9633DearSun.exception;

/**
 * Thrown when an argument has a value that is not accepted; the expected value may be unknown
 * (null).
 */
public class WrongArgException extends RuntimeException {
	private final String argName;
	private final Object actualVal;
	private final Object expectVal;

	public WrongArgException(final String argName, final Object actualVal) {
		// With no expected value, the message ends after the actual value.
		this(argName, actualVal, null);
	}

	public WrongArgException(final String argName, final Object actualVal, final Object expectVal) {
		// For ("name", "", "a name") this gives "Wrong argument name: , expected a name".
		super("Wrong argument " + argName + ": " + actualVal + (expectVal == null ? "" : ", expected " + expectVal));
		this.argName = argName;
		this.actualVal = actualVal;
		this.expectVal = expectVal;
	}

	public String getArgName() {
		return argName;
	}

	public Object getActualVal() {
		return actualVal;
	}

	public Object getExpectVal() {
		return expectVal;
	}

}
