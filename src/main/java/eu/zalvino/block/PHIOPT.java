/*
 * Declares a block type with five string attributes whose defaults are 30, 0, 180, -90 and 90, and
 * no methods. @BlockInfo allows three to five of them.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/phiopt.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 3, outMax = 3, outIni = 3,
        bpMin = 3, bpMax = 5, spMin = 0, spMax = 0)
public final class PHIOPT extends Block<PHIOPT> {

    @StringType(init = "30")
    public Attribute<String> bp1;
    @StringType(init = "0")
    public Attribute<String> bp2;
    @StringType(init = "180")
    public Attribute<String> bp3;
    @StringType(init = "-90")
    public Attribute<String> bp4;
    @StringType(init = "90")
    public Attribute<String> bp5;
}
