package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MOONAE2<br />
* Function name: em0040<br />
*/
@Icon(path = "icons/moonae.png")
@BlockInfo(function = "em0040", group = 3, inMin = 4, inMax = 6, inIni = 4,
outMin = 2, outMax = 5, outIni = 5,
bpMin = 3, bpMax = 3,
spMin = 0, spMax = 0)
public final class MOONAE2 extends Block<MOONAE2> {

	/**	Location coordinate */
	@StringType(init = "Latitude")
	public Attribute<String> bp1;
	/**	Location coordinate */
	@StringType(init = "Longitude")
	public Attribute<String> bp2;
	/**	Time zone */
	@StringType(init = "Timezone")
	public Attribute<String> bp3;
}
