/*
 * Declares a block whose only own member is one text attribute, bp1, starting at "1", matching its
 * BlockInfo bpMin and bpMax of 1.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/stdevp.png")
@BlockInfo(inMin = 1, inMax = 50, inIni = 1, outMin = 1, outMax = 50, outIni = 1, //
        bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
public final class STDEVP extends Block<STDEVP> {

    @StringType(init = "1")
    public Attribute<String> bp1;

}
