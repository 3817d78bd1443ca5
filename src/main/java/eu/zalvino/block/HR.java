/*
 * Declares the block type tagged building as a final Block<HR> with three inputs and three
 * outputs, each fixed by equal min, max and initial counts. It also has four text parameters,
 * matching bpMin and bpMax of 4.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type building
 */
@Icon(path = "icons/building_p.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, //
	   outMin = 3, outMax = 3, outIni = 3, //
	   bpMin = 4, bpMax = 4, //
	   spMin = 0, spMax = 0)
public final class HR extends Block<HR>
{
    @StringType(init = "0")
    public Attribute<String> bp1;

    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "0")
    public Attribute<String> bp3;

    @StringType(init = "0")
    public Attribute<String> bp4;

}
