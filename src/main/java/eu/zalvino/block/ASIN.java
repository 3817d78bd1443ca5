/*
 * Declares a block with one out and one in and an optional enum attribute, bp1, that takes Degrees
 * or Radians and starts at Degrees.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 1, inMax = 1, inIni = 1, bpMin = 0, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/asin.png")
public final class ASIN extends Block<ASIN> {

	@EnumType(init = "Degrees")
	public Attribute<Enum> bp1;

	/**
	 * These two constants are bp1's only choices, and the init string "Degrees" names the first
	 * one.
	 */
	private enum Enum {
		Degrees, Radians
	}
}
