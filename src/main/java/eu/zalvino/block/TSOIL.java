/*
 * Declares a configuration-only block type with two in, one out, seven to ten bp values and zero
 * to two sp values. The ten bp fields mix two enum choices (bp1 and bp10) with eight text values.
 * The two sp fields carry a 0..1 multiplicity instead of a default, which fits spMin being 0.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/tsoil.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, outMin = 1, outMax = 1, outIni = 1, bpMin = 7, bpMax = 10, spMin = 0, spMax = 2)
public final class TSOIL extends Block<TSOIL> {

    /**
     * Holds the three choices for bp1; the default "Mode3" is the last of them.
     */
    private enum Enum {

        Mode1,
        Mode2,
        Mode3
    }

    @EnumType(init = "Mode3")
    public Attribute<Enum> bp1;

    @StringType(init = "150")
    public Attribute<String> bp2;

    @StringType(init = "1")
    public Attribute<String> bp3;

    @StringType(init = "900")
    public Attribute<String> bp4;

    @StringType(init = "1900")
    public Attribute<String> bp5;

    @StringType(init = "5")
    public Attribute<String> bp6;

    @StringType(init = "0")
    public Attribute<String> bp7;

    @StringType(init = "10")
    public Attribute<String> bp8;

    @StringType(init = "20")
    public Attribute<String> bp9;

    /**
     * Holds fifteen constants for bp10, whose default "Region1" is the first of them.
     */
    private enum Enum2 {

        Region1,
        Region2,
        Region3,
        Region4,
        Region5,
        Region6,
        Region7,
        Region8,
        Region9,
        Region10,
        Region11,
        Region12,
        Region13,
        Region14,
        Region15
    }

    @EnumType(init = "Region1")
    public Attribute<Enum2> bp10;

    /**
     * No init is given here, and with a multiplicity of min 0 and max 1, sp1 and sp2 each take at
     * most one value and start with none.
     */
    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp1;

    @StringType(mult = @Multiplicity(min = 0, max = 1))
    public Attribute<String> sp2;
}
