package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Implements block for sorption machine model to simulate 4 different
 * {@linkplain Enum sorption machine models}.
 */
@Icon(path = "icons/thermalEnergy_p.png")
@BlockInfo(inMin = 2, inMax = 3, inIni = 3, outMin = 12, outMax = 12, outIni = 12, //
        bpMin = 1, bpMax = 3, spMin = 0, spMax = 0)
public final class SORB extends Block<SORB> {

    /**
     * Enumeration of model types for {@link SORB} Block.
     */
    private enum Enum {

        /** Otten model. */
        Otten,

        /** Gassel model. */
        Gassel,

        /** Bourseau model. */
        Bourseau,

        /** Gutermuth model. */
        Gutermuth
    }

    /**
     * bp1 holds an Enum constant; its initial value must match a constant name exactly, here
     * Otten.
     */
    @EnumType(init = "Otten")
    public Attribute<Enum> bp1;

    /**
     * BlockInfo allows one to three block parameters. bp2 and bp3 are kept as text, each starting
     * at "0".
     */
    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "0")
    public Attribute<String> bp3;

}
