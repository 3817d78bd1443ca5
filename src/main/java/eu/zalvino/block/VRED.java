/*
 * Declares a block type with two in, five out and three to four bp values: three text values
 * followed by an enum choice.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vred.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 5, outMax = 5, outIni = 5, bpMin = 3, bpMax = 4, spMin = 0, spMax = 0)
public final class VRED extends Block<VRED> {

    @StringType(init = "0.4")
    public Attribute<String> bp1;

    @StringType(init = "0.25")
    public Attribute<String> bp2;

    @StringType(init = "1")
    public Attribute<String> bp3;

    /**
     * As the fourth bp field, bp4 is the one slot between bpMin 3 and bpMax 4, and its constants
     * match VIN's enum.
     */
    private enum Enum {

        Sharp,
        Broken,
        Round,
        Smooth
    }

    @EnumType(init = "Sharp")
    public Attribute<Enum> bp4;
}
