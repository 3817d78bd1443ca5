/*
 * Declares a block type with four inputs, two to four outputs (starting at four) and four
 * parameters. bp1 chooses Parallel, Counter or Cross, and bp2 to bp4 are text defaults.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type HX streamlines
 */
@Icon(path = "icons/hxs.png")
@BlockInfo(inMin = 4, inMax = 4, inIni = 4, //
	   outMin = 2, outMax = 4, outIni = 4, //
	   bpMin = 4, bpMax = 4, //
	   spMin = 0, spMax = 0)
public final class HXS extends Block<HXS>
{

    private enum Enum
    {
	Parallel, Counter, Cross
    }

    /**
     * Defaults to Parallel; the init string has to match a constant name of Enum.
     */
    @EnumType(init = "Parallel")
    public Attribute<Enum> bp1;

    @StringType(init = "5000")
    public Attribute<String> bp2;

    @StringType(init = "1007")
    public Attribute<String> bp3;

    @StringType(init = "1007")
    public Attribute<String> bp4;

}
