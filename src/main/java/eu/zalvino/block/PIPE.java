/*
 * Declares a block type with four string attributes, bp1 to bp4, each defaulting to "1". The count
 * matches the fixed four in @BlockInfo, and there are no methods.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/pipe.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 1, outMax = 2, outIni = 1,
        bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
public final class PIPE extends Block<PIPE> {

    @StringType(init = "1")
    public Attribute<String> bp1;
    @StringType(init = "1")
    public Attribute<String> bp2;
    @StringType(init = "1")
    public Attribute<String> bp3;
    @StringType(init = "1")
    public Attribute<String> bp4;
}
