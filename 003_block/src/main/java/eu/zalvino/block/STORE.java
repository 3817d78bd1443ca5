package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Calculates the lower heating value of the stored solar
 * thermal energy and places the calculated mass 
 * flowing into the store in the lower entering port and 
 * the mass flowing out of the store up to provide the 
 * user demand into the upper leaving port.
 * 
 */
@BlockInfo(function = "se0015", group = 3, inMin = 3, inMax = 3, inIni = 3,
		outMin = 2, outMax = 2, outIni = 2, bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
@Icon(path = "icons/store.png")
public final class STORE extends Block<STORE> {
	
	@StringType(init="0")
	public Attribute<String> bp1;

	@StringType(init="120")
	public Attribute<String> bp2;

	@StringType(init="25")
	public Attribute<String> bp3;

	@StringType(init="1.2")
	public Attribute<String> bp4;
	
}
