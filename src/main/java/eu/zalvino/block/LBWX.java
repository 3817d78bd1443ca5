/*
 * Declares a block for function st0025 with two inputs, one output and two parameters: bp1 selects
 * the psat() equation and bp2 holds a correction coefficient, "0" by default.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* LBWX<br />
* Function name: st0025<br />
*/
@Icon(path = "icons/lbwx.png")
@BlockInfo(function = "st0025", group = 3, inMin = 2, inMax = 2, inIni = 2,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 2, bpMax = 2,
spMin = 0, spMax = 0)
public final class LBWX extends Block<LBWX> {

	/**	Select psat() equation */
	@EnumType(init = "McNeely")
	public Attribute<Enum> bp1;
	/**
	 * McNeely is the only constant, and it matches the init value of bp1.
	 */
	private enum Enum {McNeely}
	/**	Correction coefficient */
	@StringType(init = "0")
	public Attribute<String> bp2;
}
