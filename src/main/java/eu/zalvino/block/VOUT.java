/*
 * Declares a block type with two in, one to two out (two initially) and a single bp text value
 * defaulting to "1".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vout.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 1, outMax = 2, outIni = 2, bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
public final class VOUT extends Block<VOUT> {

    @StringType(init = "1")
    public Attribute<String> bp1;
}
