/*
 * Declares a block type whose annotations fix its port and parameter limits, with one string
 * attribute bp1 that starts at its init value.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(function = "fb0032", group = 3, 
        inMin=0, inMax=1, inIni=0,
        outMin=1, outMax=1, outIni=1,
        bpMin=0, bpMax=1, spMin=0, spMax=0)
@Icon(path="icons/ran1.png")
public final class RAN1 extends Block<RAN1> {
    @StringType(init = "1536")
    public Attribute<String> bp1;
}
