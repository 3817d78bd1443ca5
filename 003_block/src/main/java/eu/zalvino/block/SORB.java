package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Adsorbs water or ethanol from the incoming exhaust gas 
 * stream and desorbs it again when cooling water stream is switched 
 * to higher temperatures.
 * 
 */
@BlockInfo(function = "st0014", group = 3, inMin = 2, inMax = 3, inIni = 3, 
		outMin = 12, outMax = 12, outIni = 12, bpMin = 1, bpMax = 3, spMin = 0, spMax = 0)
@Icon(path = "icons/thermalEnergy_p.png")
public final class SORB extends Block<SORB> {
	
	@EnumType(init="Otten")
	public Attribute<Enum> bp1;

	@StringType(init="0")
	public Attribute<String> bp2;

	@StringType(init="0")
	public Attribute<String> bp3;

	private enum Enum { 
		Otten, 
		Gassel, 
		Bourseau,
		Gutermuth
	}
	
}
