/*
 * Declares a block type with four inputs, two outputs, five bp and no sp, plus five string
 * attributes that each start at "0".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Each min, max and initial value pair below is equal, so these counts are fixed.
 */
@Icon(path = "icons/powerPlants_p.png")
@BlockInfo(inMin = 4, inMax = 4, inIni = 4, outMin = 2, outMax = 2, outIni = 2,
        bpMin = 5, bpMax = 5, spMin = 0, spMax = 0)
public final class PCSSTU extends Block<PCSSTU> {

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
}
