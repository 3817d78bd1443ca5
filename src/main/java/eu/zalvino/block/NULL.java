/*
 * Declares a block type with six attributes, bp1 to bp6, matching the fixed count of six in bpMin
 * and bpMax; the string ones start at the values shown, and there are no methods.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/null.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, outMin = 1, outMax = 2, outIni = 1,
        bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
public final class NULL extends Block<NULL> {

    /**
     * Only one constant exists, so bp1 can hold nothing but Involution.
     */
    private enum Enum { Involution }

    @EnumType(init = "Involution")
    public Attribute<Enum> bp1;
    @StringType(init = "10")
    public Attribute<String> bp2;
    @StringType(init = "1")
    public Attribute<String> bp3;
    @StringType(init = "1")
    public Attribute<String> bp4;
    @StringType(init = "10")
    public Attribute<String> bp5;
    @StringType(init = "1")
    public Attribute<String> bp6;
}
