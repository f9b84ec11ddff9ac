package me.selrovex.u8d35u9633DearSun.exception;

/**
 * Thrown when an operation is not allowed on its target.
 */
public class OpNotAllowedException extends RuntimeException {
	/**
	 * Public final fields, read directly by the 403 handler rather than through getters.
	 */
	public final String opName;
	public final Object target;

	public OpNotAllowedException(final String opName, final Object target) {
		// Example: "Operation delete is not allowed on book 3".
		super("Operation " + opName + " is not allowed on " + target);
		this.opName = opName;
		this.target = target;
	}

}
