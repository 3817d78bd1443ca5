/*
 * Declares a configuration-only block type with six in, 2 to 201 out (10 initially) and exactly
 * eight bp slots, one per String attribute below.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/tankst.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, outMin = 2, outMax = 201, outIni = 10, bpMin = 8, bpMax = 8, spMin = 0, spMax = 0)
public final class TANKST extends Block<TANKST> {

    /**
     * These defaults follow TANKFM's sequence 0.75, 0.7, 4190, 1000, 0.5, 20, with "7" inserted as
     * bp2 and "1" inserted as bp7.
     */
    @StringType(init = "0.75")
    public Attribute<String> bp1;

    @StringType(init = "7")
    public Attribute<String> bp2;

    @StringType(init = "0.7")
    public Attribute<String> bp3;

    @StringType(init = "4190")
    public Attribute<String> bp4;

    @StringType(init = "1000")
    public Attribute<String> bp5;

    @StringType(init = "0.5")
    public Attribute<String> bp6;

    @StringType(init = "1")
    public Attribute<String> bp7;

    @StringType(init = "20")
    public Attribute<String> bp8;
}
