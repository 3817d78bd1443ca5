/*
 * Declares a block type with fixed annotation counts (six in, one to two out, starting at one) and
 * exactly six bp slots, matching the six String attributes below; it holds configuration only and
 * has no behavior.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/tankfm.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, outMin = 1, outMax = 2, outIni = 1, bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
public final class TANKFM extends Block<TANKFM> {

    /**
     * Every bp value is stored as text, so defaults such as "0.75" and "4190" are strings and are
     * not parsed here.
     */
    @StringType(init = "0.75")
    public Attribute<String> bp1;

    @StringType(init = "0.7")
    public Attribute<String> bp2;

    @StringType(init = "4190")
    public Attribute<String> bp3;

    @StringType(init = "1000")
    public Attribute<String> bp4;

    @StringType(init = "0.5")
    public Attribute<String> bp5;

    @StringType(init = "20")
    public Attribute<String> bp6;
}
