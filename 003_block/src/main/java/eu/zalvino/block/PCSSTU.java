/*
 * Declares a block type with four inputs, two outputs and five block parameters, each count fixed
 * because its minimum equals its maximum, and five string attributes that each start as "0".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * The inIni and outIni values equal the fixed counts, so a new block starts with all four inputs
 * and both outputs.
 */
@BlockInfo(
	function = "pp0018",
	group = 3,
	inMin = 4, inMax = 4, inIni = 4,
	outMin = 2, outMax = 2, outIni = 2,
	bpMin = 5, bpMax = 5,
	spMin = 0, spMax = 0)
@Icon(path = "icons/powerPlants_p.png")
public final class PCSSTU extends Block<PCSSTU> {
	@StringType(init = "0")
	public Attribute<String> bp1;
	@StringType(init = "0")
	public Attribute<String> bp2;
	@StringType(init = "0")
	public Attribute<String> bp3;
	@StringType(init = "0")
	public Attribute<String> bp4;
	@StringType(init = "0")
	public Attribute<String> bp5;
}
