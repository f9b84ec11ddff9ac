package me.selrovex.u8d35u9633DearSun.exception;

import java.util.List;

/**
 * One abnormality: its message and advices on what was expected instead.
 */
public class Abnormality {
	private final String message;
	private final List<Advice> advices;

	public Abnormality(final String message, final Advice... advices) {
		this.message = message;
		// List.of copies the advices into an immutable list. A null element throws
		// NullPointerException, and no advices give an empty list.
		this.advices = List.of(advices);
	}

	public String getMessage() {
		return message;
	}

	public List<Advice> getAdvices() {
		return advices;
	}

}
