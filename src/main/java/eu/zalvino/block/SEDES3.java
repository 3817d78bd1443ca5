package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block SEDES3 comes from "Energy Management" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Latitude]
 * <li>BP2 [Longitude]
 * <li>BP3 [Timezone]
 * <li>BP4 [Altitude]
 * <li>BP5 [Albedo]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [IN-1 [position]]
 * <li>IP2 [IN-2 [On/Off]]
 * <li>IP3 [IN-3 [Day light saving]]
 * <li>IP4 [IN-4 [Irradiation]]
 * <li>IP5 [IN-5 [Temperature]]
 * <li>IP6 [IN-6 [Date]]
 * </ul>
 */
@BlockInfo(function = "em0033",
        group = 3,
        inMin = 6, inMax = 6, inIni = 6,
        outMin = 1, outMax = 3, outIni = 1,
        bpMin = 5, bpMax = 5,
        spMin = 0, spMax = 0)
@Icon(path = "icons/sedes3.png")
public final class SEDES3 extends Block<SEDES3> {

    /**
     * All five parameters are required. BP1 to BP3 start as the words Latitude, Longitude and
     * Timezone, while BP4 and BP5 start as numeric text.
     */
    @StringType(init = "Latitude")
    public Attribute<String> bp1;

    @StringType(init = "Longitude")
    public Attribute<String> bp2;

    @StringType(init = "Timezone")
    public Attribute<String> bp3;

    @StringType(init = "250")
    public Attribute<String> bp4;

    @StringType(init = "0")
    public Attribute<String> bp5;
}
