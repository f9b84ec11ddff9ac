package me.selrovex.u8d35u9633DearSun.exception;

/**
 * Thrown when no thing of a type has the given id.
 */
public class NoSuchThingException extends RuntimeException {
	private final String thingType;
	private final Object thingId;

	public NoSuchThingException(final String thingType, final Object thingId) {
		// Example: "No book with id 7". A null type or id appears as the text null.
		super("No " + thingType + " with id " + thingId);
		this.thingType = thingType;
		this.thingId = thingId;
	}

	public String getThingType() {
		return thingType;
	}

	public Object getThingId() {
		return thingId;
	}

}
