/*
 * Declares a one-in, one-out block with an optional Degrees/Radians parameter. It shares the
 * function code fb0007 with the COS block.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/cot.png")
@BlockInfo(function = "fb0007", group = 3,
		inMin = 1, inMax = 1, inIni = 1,
		outMin = 1, outMax = 1, outIni = 1,
		bpMin = 0, bpMax = 1,
		spMin = 0, spMax = 0)
public final class COT extends Block<COT> {

	@SuppressWarnings("unused")
	private enum Enum {
		Degrees, Radians
	}

	/**
	 * The default must stay spelled as an existing constant of the private enum.
	 */
	@EnumType(init = "Degrees")
	public Attribute<Enum> bp1;
}
