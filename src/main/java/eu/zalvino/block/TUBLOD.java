/*
 * Declares a configuration-only block type with four in, one to four out (four initially) and
 * exactly eleven bp text values, and shows the scairc icon.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/scairc.png")
@BlockInfo(inMin = 4, inMax = 4, inIni = 4, outMin = 1, outMax = 4, outIni = 4, bpMin = 11, bpMax = 11, spMin = 0, spMax = 0)
public final class TUBLOD extends Block<TUBLOD> {

    /**
     * Each of the eleven defaults is "0", and their count equals both bpMin and bpMax.
     */
    @StringType(init = "0")
    public Attribute<String> bp1;

    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "0")
    public Attribute<String> bp3;

    @StringType(init = "0")
    public Attribute<String> bp4;

    @StringType(init = "0")
    public Attribute<String> bp5;

    @StringType(init = "0")
    public Attribute<String> bp6;

    @StringType(init = "0")
    public Attribute<String> bp7;

    @StringType(init = "0")
    public Attribute<String> bp8;

    @StringType(init = "0")
    public Attribute<String> bp9;

    @StringType(init = "0")
    public Attribute<String> bp10;

    @StringType(init = "0")
    public Attribute<String> bp11;
}
