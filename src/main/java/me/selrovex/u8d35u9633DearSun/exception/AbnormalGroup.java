package me.selrovex.u8d35u9633DearSun.exception;

import java.util.List;

/**
 * The abnormalities that one failure reports, the first one being the failure itself.
 */
public class AbnormalGroup {
	private final List<Abnormality> abnormalities;

	public AbnormalGroup(final List<Abnormality> abnormalities) {
		// The list is stored as given, not copied; the handlers pass a fresh mutable list.
		this.abnormalities = abnormalities;
	}

	public List<Abnormality> getAbnormalities() {
		return abnormalities;
	}

}
