/*
 * Declares a block for the same function em0018 as MTM, with the same inputs and outputs.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * It replaces MTM's single sp city parameter with two bp coordinate parameters, whose defaults are
 * the text shown.
 */
@Icon(path = "icons/mtmlalo.png")
@BlockInfo(function = "em0018", group = 3, inMin = 1, inMax = 1, inIni = 1,
outMin = 1, outMax = 9, outIni = 8,
bpMin = 2, bpMax = 2,
spMin = 0, spMax = 0)
public final class MTMLALO extends Block<MTMLALO> {

	/**	Coordinates input */
	@StringType(init = "Latitude")
	public Attribute<String> bp1;
	/**	Coordinates input */
	@StringType(init = "DeprecatedLongitude")
	public Attribute<String> bp2;
}
