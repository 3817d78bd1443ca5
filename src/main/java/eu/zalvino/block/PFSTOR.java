/*
 * Declares a block type with eight string attributes, bp1 to bp8, each starting at "0", and no
 * methods.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/powerPlants_p.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, outMin = 6, outMax = 6, outIni = 6,
        bpMin = 6, bpMax = 8, spMin = 0, spMax = 0)
public final class PFSTOR extends Block<PFSTOR> {

    /**
     * bpMin is 6 while bpMax and the field count are 8, so the parameter count may range from six
     * to eight.
     */
    @StringType(init = "0")
    public Attribute<String> bp1;
    @StringType(init = "0")
    public Attribute<String> bp2;
    @StringType(init = "0")
    public Attribute<String> bp3;
    @StringType(init = "0")
    public Attribute<String> bp4;
    @StringType(init = "0")
    public Attribute<String> bp5;
    @StringType(init = "0")
    public Attribute<String> bp6;
    @StringType(init = "0")
    public Attribute<String> bp7;
    @StringType(init = "0")
    public Attribute<String> bp8;
}
