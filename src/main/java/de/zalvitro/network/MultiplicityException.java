package de.zalvitro.network;

/**
 * Thrown when a slot or an entity type would get more or fewer values
 * than its multiplicity allows.
 */
public class MultiplicityException extends RuntimeException {

	/**
	 * Unchecked, so the insert methods can declare it without forcing callers to catch it.
	 */
	private static final long serialVersionUID = 1L;

	public MultiplicityException(String message) {
		super(message);
	}
}
