/*
 * Declares a block type with two in, one to two out (two initially) and exactly two bp values: a
 * text value defaulting to "1" and an enum choice.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/vin.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 1, outMax = 2, outIni = 2, bpMin = 2, bpMax = 2, spMin = 0, spMax = 0)
public final class VIN extends Block<VIN> {

    @StringType(init = "1")
    public Attribute<String> bp1;

    /**
     * Has the same four constants as VRED's Enum, with each class keeping its own private
     * declaration, and Sharp is the default for bp2.
     */
    private enum Enum {

        Sharp,
        Broken,
        Round,
        Smooth
    }

    @EnumType(init = "Sharp")
    public Attribute<Enum> bp2;
}
