package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * INSEL type: fb0047, Generator of a Gaussian distributed random signal.
 * 
 */
@BlockInfo(function = "fb0047", group = 3,
        inIni = 0, inMin = 0, inMax = 1,
        outIni = 1, outMin = 1, outMax = 1,
        bpMin = 0, bpMax = 1,
        spMin = 0, spMax = 0)
@Icon(path = "icons/gasdev.png")
final public class GASDEV extends Block<GASDEV> {

    // BlockParameter
    /** Seed for random number generator */
    @StringType(init = "1536")
    public Attribute<String> bp1;
}
