package de.zalvitro.network;

import de.zalvitro.network.schema.Multiplicity;

/**
 * The multiplicity of a slot or an entity type: the minimum and maximum
 * number of values, associated entities or instances, as given by a
 * {@link Multiplicity} annotation. Instances are immutable.
 */
public final class Mult {

	/** Any number of values, none required: [0..*]. */
	public static final Mult OPTIONAL_MANY = new Mult(0, Integer.MAX_VALUE);

	/**
	 * The constructor keeps 0 <= min <= max. Integer.MAX_VALUE stands for an unbounded maximum
	 * ("*").
	 */
	private final int min;
	private final int max;

	/**
	 * The constructor is private, so every instance goes through this check. For example, [-1..3]
	 * and [2..1] both throw IllegalArgumentException.
	 */
	private Mult(int min, int max) {
		if (min < 0 || max < min)
			throw new IllegalArgumentException("Invalid multiplicity [" + min + ".." + max + "]");
		this.min = min;
		this.max = max;
	}

	/**
	 * Returns the multiplicity that the annotation describes.
	 * @param m The annotation.
	 * @return The multiplicity.
	 */
	public static Mult create(Multiplicity m) {
		// For [0..*] the shared constant is returned rather than a new instance. Mult does not
		// override equals, so only this case gives identical objects.
		if (m.min() == 0 && m.max() == Integer.MAX_VALUE)
			return OPTIONAL_MANY;
		return new Mult(m.min(), m.max());
	}

	/** Whether no value is required. */
	public boolean isOptional() {
		return min == 0;
	}

	/** Whether at least one value is required. */
	public boolean isMandatory() {
		return min > 0;
	}

	/** Whether more than one value is allowed. */
	public boolean isMultiple() {
		// [0..1] is not multiple; [1..*] and [2..2] are.
		return max > 1;
	}

	/** Whether there is no upper limit. */
	public boolean isUnbounded() {
		return max == Integer.MAX_VALUE;
	}

	public int getMinimum() {
		return min;
	}

	public int getMaximum() {
		return max;
	}

	/** Whether <code>n</code> values are more than allowed. */
	public boolean exceedsMaximum(int n) {
		return n > max;
	}

	/**
	 * Compares a count with this multiplicity.
	 * @param n The count.
	 * @return &gt; 0: by how many <code>n</code> exceeds the maximum;
	 * &lt; 0: minus the number of values missing to the minimum; 0: <code>n</code> is allowed.
	 */
	public int compareCount(int n) {
		// Example for [1..3]: n=5 gives 2, n=0 gives -1, n=2 gives 0.
		if (n > max)
			return n - max;
		if (n < min)
			return n - min;
		return 0;
	}

	/** How many more values may be created when there are <code>n</code>. */
	public int allowsCreation(int n) {
		// Never negative. For [0..3]: n=1 gives 2 and n=5 gives 0. When unbounded the result is
		// Integer.MAX_VALUE itself, not MAX_VALUE minus n.
		return isUnbounded() ? Integer.MAX_VALUE : Math.max(0, max - n);
	}

	/** Whether <code>n</code> is just the minimum. */
	public boolean equalsMinimum(int n) {
		return n == min;
	}

	/**
	 * Whether <code>n</code>, the count just after one removal, has just
	 * fallen below the minimum (one value is missing).
	 */
	public boolean isIncomplete(int n) {
		// True only at the exact step below the minimum. For [2..*], n=1 is true but n=0 is false,
		// so this reports each crossing once.
		return n == min - 1;
	}

	/** The multiplicity as written in UML, e.g. "[0..1]" or "[1..*]". */
	public String signature() {
		// Examples: "[0..1]", "[1..*]", "[2..2]".
		return "[" + min + ".." + (isUnbounded() ? "*" : String.valueOf(max)) + "]";
	}

	@Override
	public String toString() {
		return "Multiplicity " + signature();
	}
}
