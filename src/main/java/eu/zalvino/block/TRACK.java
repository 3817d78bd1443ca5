/*
 * Declares a configuration-only block type with two in, three out and exactly eight bp slots: one
 * enum choice followed by seven text values.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/powerPlants_p.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 3, outMax = 3, outIni = 3, bpMin = 8, bpMax = 8, spMin = 0, spMax = 0)
public final class TRACK extends Block<TRACK> {

    private enum Enum {

        Two,
        EW,
        NS
    }

    @EnumType(init = "Two")
    public Attribute<Enum> bp1;

    /**
     * The text defaults for bp2 to bp8 run 0, 90, 270, 100, 100, 0, 90.
     */
    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "90")
    public Attribute<String> bp3;

    @StringType(init = "270")
    public Attribute<String> bp4;

    @StringType(init = "100")
    public Attribute<String> bp5;

    @StringType(init = "100")
    public Attribute<String> bp6;

    @StringType(init = "0")
    public Attribute<String> bp7;

    @StringType(init = "90")
    public Attribute<String> bp8;
}
