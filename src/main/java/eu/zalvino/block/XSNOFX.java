/*
 * Declares a block type with five in, four out and exactly six bp text values defaulting to 10000,
 * 35, 0.03, 0.025, 0.001 and 100000.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/xsnofx.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, outMin = 4, outMax = 4, outIni = 4, bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
public final class XSNOFX extends Block<XSNOFX> {

    @StringType(init = "10000")
    public Attribute<String> bp1;

    @StringType(init = "35")
    public Attribute<String> bp2;

    @StringType(init = "0.03")
    public Attribute<String> bp3;

    @StringType(init = "0.025")
    public Attribute<String> bp4;

    /**
     * Because the value is kept as a string, "0.001" retains exactly the digits typed, with no
     * floating-point rounding at this level.
     */
    @StringType(init = "0.001")
    public Attribute<String> bp5;

    @StringType(init = "100000")
    public Attribute<String> bp6;
}
