/*
 * Checks how Mult, built from a Multiplicity annotation on a nested class, answers the count
 * questions for a closed range of 1 to 3 and for a range open above 0.
 */
package de.zalvitro.network;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import de.zalvitro.network.schema.Multiplicity;

class MultTest {

	@Multiplicity(min = 1, max = 3)
	static class OneToThree {}

	@Multiplicity(min = 0)
	static class Any {}

	private static Mult of(Class<?> c) {
		return Mult.create(c.getAnnotation(Multiplicity.class));
	}

	@Test
	void boundedMultiplicityCountsAsSlotAndEntityTypeUseIt() {
		Mult m = of(OneToThree.class);
		assertTrue(m.isMandatory());
		assertTrue(m.isMultiple());
		assertEquals("[1..3]", m.signature());
		// Slot.checkOverflow: exceedsMaximum(size + new)
		assertFalse(m.exceedsMaximum(3));
		assertTrue(m.exceedsMaximum(4));
		// Network/EntityType: > 0 too many, < 0 minus the missing count, 0 fine
		assertEquals(2, m.compareCount(5));
		assertEquals(-1, m.compareCount(0));
		assertEquals(0, m.compareCount(2));
		// Entity.isCreationAllowed: how many more may be made
		assertEquals(2, m.allowsCreation(1));
		assertEquals(0, m.allowsCreation(3));
		// EntityType instance counting: reaching the minimum, falling below it
		assertTrue(m.equalsMinimum(1));
		assertTrue(m.isIncomplete(0));
		assertFalse(m.isIncomplete(1));
	}

	@Test
	void unboundedMultiplicityAllowsAnyNumber() {
		Mult m = of(Any.class);
		// Min 0 with no max given returns the shared constant, not a new instance, so identity
		// holds.
		assertSame(Mult.OPTIONAL_MANY, m);
		assertTrue(m.isOptional());
		assertTrue(m.isUnbounded());
		assertEquals("[0..*]", m.signature());
		assertFalse(m.exceedsMaximum(Integer.MAX_VALUE));
		// With no upper bound, Integer.MAX_VALUE more are allowed whatever the current count.
		assertEquals(Integer.MAX_VALUE, m.allowsCreation(1000));
		assertFalse(m.isIncomplete(0));
	}
}
