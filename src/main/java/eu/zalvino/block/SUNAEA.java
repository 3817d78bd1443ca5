package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Unlike SUNAE, this block needs exactly seven inputs and six block parameters. bp5 and bp6 are
 * the two extra ones.
 */
@Icon(path = "icons/sunaea.png")
@BlockInfo(inMin = 7, inMax = 7, inIni = 7, outMin = 2, outMax = 4, outIni = 4, //
        bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
public final class SUNAEA extends Block<SUNAEA> {

    /**
     * Enumeration of model types for {@link SUNAEA} Block.
     */
    private enum Enum {

        /** Spencer model. */
        Spencer,

        /** Holland model. */
        Holland,

        /** Michalsky model. */
        Michalsky
    }

    // Model type
    @EnumType(init = "Spencer")
    public Attribute<Enum> bp1;

    // Latitude of location
    @StringType(init = "Latitude")
    public Attribute<String> bp2;

    // Longitude
    @StringType(init = "DeprecatedLongitude")
    public Attribute<String> bp3;

    // Time zone of the location
    @StringType(init = "DeprecatedTimezone")
    public Attribute<String> bp4;

    /**
     * First parameter beyond those of SUNAE, starting as the string "0".
     */
    @StringType(init = "0")
    public Attribute<String> bp5;

    /**
     * Second extra parameter, starting as the string "1".
     */
    @StringType(init = "1")
    public Attribute<String> bp6;

}
