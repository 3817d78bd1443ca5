/*
 * Declares a block for function st0025 with two inputs, one output and two parameters; bp1 picks
 * the psat() equation and bp2, the correction coefficient, defaults to "1" here.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* LBWP<br />
* Function name: st0025<br />
* Calculates saturation pressure (bar).
*/
@Icon(path = "icons/lbwp.png")
@BlockInfo(function = "st0025", group = 3, inMin = 2, inMax = 2, inIni = 2,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 2, bpMax = 2,
spMin = 0, spMax = 0)
public final class LBWP extends Block<LBWP> {

	/**	Select psat() equation */
	@EnumType(init = "McNeely")
	public Attribute<Enum> bp1;
	/**
	 * McNeely is the only constant offered, and it is also the name bp1 uses as its init value.
	 */
	private enum Enum {McNeely}
	/**	Correction coefficient */
	@StringType(init = "1")
	public Attribute<String> bp2;
}
