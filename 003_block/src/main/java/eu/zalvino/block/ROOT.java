package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block ROOT comes from "Misc" of "Simplorer Data Sufaces"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [THREAD]
 * </ul>
 */

@BlockInfo(function = "fb0006",
        group = 3,
        inMin = 1, inMax = 10, inIni = 1,
        outMin = 1, outMax = 10, outIni = 1,
        bpMin = 1, bpMax = 1,
        spMin = 0, spMax = 0)
@Icon(path = "icons/root.png")
public final class ROOT extends Block<ROOT> {

    @StringType(init = "2")
    public Attribute<String> bp1;
}
