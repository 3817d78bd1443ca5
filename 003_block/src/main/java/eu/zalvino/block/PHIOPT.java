/*
 * Declares a group 3 block with exactly 2 ins, 3 outs and 1 to 5 bp values, each held in a string
 * attribute with its own initial text.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Subclass of {@code Block} to implement <i>PHIOPT</i> blocks.
 */
@BlockInfo(
	function = "em0038",
	group = 3,
	inMin = 2, inMax = 2, inIni = 2,
	outMin = 3, outMax = 3, outIni = 3,
	bpMin = 1, bpMax = 5,
	spMin = 0, spMax = 0)
@Icon(path = "icons/phiopt.png")
public final class PHIOPT extends Block<PHIOPT> {
    /**
     * Only bp1 falls within the minimum bp count of 1; bp2 to bp5 cover the optional range up to
     * 5.
     */
    @StringType(init = "30")
    public Attribute<String> bp1;
    @StringType(init = "0")
    public Attribute<String> bp2;
    @StringType(init = "180")
    public Attribute<String> bp3;
    /**
     * bp4 and bp5 start at "-90" and "90", which span 180, the same figure as bp3's initial value.
     */
    @StringType(init = "-90")
    public Attribute<String> bp4;
    @StringType(init = "90")
    public Attribute<String> bp5;
}
