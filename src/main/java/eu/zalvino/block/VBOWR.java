/*
 * Declares a block type with two in, three out and exactly three bp text values, whose defaults
 * are 0.4, 1 and 90.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vbowr.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 3, outMax = 3, outIni = 3, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
public final class VBOWR extends Block<VBOWR> {

    @StringType(init = "0.4")
    public Attribute<String> bp1;

    @StringType(init = "1")
    public Attribute<String> bp2;

    @StringType(init = "90")
    public Attribute<String> bp3;
}
