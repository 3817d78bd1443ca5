package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Computes turbine operation for superheat and reheat 
 * mode. The output is a mass flow and its properties after 
 * the power block, as well as power output.
 * 
 */
@BlockInfo(function = "pp0016", group = 3, inMin = 3, inMax = 3, inIni = 3,
		outMin = 5, outMax = 5, outIni = 5, bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
@Icon(path = "icons/powerPlants_p.png")
public final class STURB extends Block<STURB> {
	
	/**
	 * Exactly four block parameters are required (bpMin = bpMax = 4), matching these fields. Each
	 * is held as text and defaults to "0".
	 */
	@StringType(init="0")
	public Attribute<String> bp1;

	@StringType(init="0")
	public Attribute<String> bp2;

	@StringType(init="0")
	public Attribute<String> bp3;

	@StringType(init="0")
	public Attribute<String> bp4;
	
}
