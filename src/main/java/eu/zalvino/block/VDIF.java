/*
 * Declares a block type with two in, six out and exactly three bp text values defaulting to 0.25,
 * 0.4 and 1. VRED uses the same three numbers with the first two swapped.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vdif.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 6, outMax = 6, outIni = 6, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
public final class VDIF extends Block<VDIF> {

    @StringType(init = "0.25")
    public Attribute<String> bp1;

    @StringType(init = "0.4")
    public Attribute<String> bp2;

    @StringType(init = "1")
    public Attribute<String> bp3;
}
