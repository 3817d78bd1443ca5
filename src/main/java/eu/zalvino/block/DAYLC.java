package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Three parameters are required and bp4 is optional (bpMin 3, bpMax 4); eight inputs and three
 * outputs are fixed.
 */
@Icon(path = "icons/building_p.png")
@BlockInfo(function = "bs0006", group = 3,
		inMin = 8, inMax = 8, inIni = 8,
		outMin = 3, outMax = 3, outIni = 3,
		bpMin = 3, bpMax = 4,
		spMin = 0, spMax = 0)
public final class DAYLC extends Block<DAYLC> {
	/** Artificial lights to turn on (lux) */
	@StringType(init = "1")
	public Attribute<String> bp1;
	/** Threshold daylight (lux) */
	@StringType(init = "1")
	public Attribute<String> bp2;
	/** Energy standard multiplier for artificial light */
	@StringType(init = "1")
	public Attribute<String> bp3;
	/** number of time varying daylight inputs factors */
	@StringType(init = "1")
	public Attribute<String> bp4;
}
