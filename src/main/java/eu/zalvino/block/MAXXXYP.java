package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MAXXXYP<br />
* Function name: fb0074<br />
* Selects maximum value of two signals
*	which both results from step calculations.
*/
@Icon(path = "icons/maxxxyp.png")
@BlockInfo(function = "fb0074", group = 6, inMin = 2, inMax = 2, inIni = 2,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 1, bpMax = 1,
spMin = 0, spMax = 0)
public final class MAXXXYP extends Block<MAXXXYP> {

	/**	Number of steps */
	@StringType(init = "24")
	public Attribute<String> bp1;
}
