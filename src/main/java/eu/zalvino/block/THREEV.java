/*
 * Declares a block type with five in, four out and a single bp slot, filled by bp1, whose default
 * text is "1".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/threev.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, outMin = 4, outMax = 4, outIni = 4, bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
public final class THREEV extends Block<THREEV> {

    @StringType(init = "1")
    public Attribute<String> bp1;
}
