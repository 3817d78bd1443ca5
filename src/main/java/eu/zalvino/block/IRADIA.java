/*
 * Declares the block type tagged infrared radiation with one input, six outputs and seventeen text
 * parameters, each defaulting to "0". It uses the same icon path as HR, so both types get the same
 * picture.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type  infrared radiation
 */
@Icon(path = "icons/building_p.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, //
	   outMin = 6, outMax = 6, outIni = 6, //
	   bpMin = 17, bpMax = 17, //
	   spMin = 0, spMax = 0)
public final class IRADIA extends Block<IRADIA>
{
    /**
     * bp1 through bp17 are seventeen fields, matching bpMin and bpMax of 17. The values are kept
     * as strings, with no parsing or checks in this class.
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

    @StringType(init = "0")
    public Attribute<String> bp9;

    @StringType(init = "0")
    public Attribute<String> bp10;

    @StringType(init = "0")
    public Attribute<String> bp11;

    @StringType(init = "0")
    public Attribute<String> bp12;

    @StringType(init = "0")
    public Attribute<String> bp13;

    @StringType(init = "0")
    public Attribute<String> bp14;

    @StringType(init = "0")
    public Attribute<String> bp15;

    @StringType(init = "0")
    public Attribute<String> bp16;

    /**
     * This is the last of the seventeen; adding a bp18 would need bpMin and bpMax raised to 18.
     */
    @StringType(init = "0")
    public Attribute<String> bp17;

}
