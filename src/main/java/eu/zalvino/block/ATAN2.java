/*
 * Declares a block with one out and two fixed ins, plus an optional enum attribute, bp1, that
 * starts at Degrees and can switch to Radians.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 2, inMax = 2, inIni = 2, bpMin = 0, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/atan2.png")
public final class ATAN2 extends Block<ATAN2> {

	@EnumType(init = "Degrees")
	public Attribute<Enum> bp1;

	/**
	 * The constant names here are the choices for bp1, and "Degrees" in bp1's init matches the
	 * first one exactly.
	 */
	private enum Enum {
		Degrees, Radians
	}

}
