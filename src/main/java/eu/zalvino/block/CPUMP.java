/*
 * Declares a block with two inputs, two outputs and exactly six string parameters. Their defaults
 * are small decimal coefficients.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/cpump.png")
@BlockInfo(function = "se0018", group = 3,
		inMin = 2, inMax = 2, inIni = 2,
		outMin = 2, outMax = 2, outIni = 2,
		bpMin = 6, bpMax = 6,
		spMin = 0, spMax = 0)
public final class CPUMP extends Block<CPUMP> {
	/**
	 * The defaults are stored as text with six decimals, so their precision is kept exactly as
	 * written.
	 */
	@StringType(init = "0.009938")
	public Attribute<String> bp1;
	@StringType(init = "0.001519")
	public Attribute<String> bp2;
	@StringType(init = "0.133937")
	public Attribute<String> bp3;
	@StringType(init = "0.000552")
	public Attribute<String> bp4;
	@StringType(init = "0.004524")
	public Attribute<String> bp5;
	@StringType(init = "0.011810")
	public Attribute<String> bp6;
}
