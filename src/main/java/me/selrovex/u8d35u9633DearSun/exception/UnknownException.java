package me.selrovex.u8d35u9633DearSun.exception;

/**
 * Thrown where something failed for a reason the caller cannot act on, such as an I/O error.
 */
public class UnknownException extends RuntimeException {

	public UnknownException() {
	}

	/**
	 * Keeps the cause so the underlying failure stays in the stack trace.
	 */
	public UnknownException(final Throwable cause) {
		super(cause);
	}

}
