/*
 * Declares a block type with three inputs, three outputs and exactly two text parameters, bp1 and
 * bp2, which default to "0.8" and "50". The bpMin and bpMax of 2 match these two fields.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type  heat exchanger (water/water)
 */
@Icon(path = "icons/hxc.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, //
	   outMin = 3, outMax = 3, outIni = 3, //
	   bpMin = 2, bpMax = 2, //
	   spMin = 0, spMax = 0)
public final class HXC extends Block<HXC> {

    @StringType(init = "0.8")
    public Attribute<String> bp1;

    @StringType(init = "50")
    public Attribute<String> bp2;

}
