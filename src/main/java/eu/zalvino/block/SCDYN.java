package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block SCDYN comes from "Thermal" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Mass flow rate]
 * <li>BP2 [Geometry temperature]
 * <li>BP3 [Frost]
 * <li>BP4 [Frost corrective coeff]
 * <li>BP5 [Frost corrective coeff - q_evap]
 * <li>BP6 [Frost corrective coeff - power]
 * <li>BP7 [Frost slope]
 * <li>BP8 [Filter]
 * <li>BP9 [Filter corrective coeff]
 * <li>BP10 [Internal resistance]
 * <li>BP11 [Inertia delay]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Primary temperature]
 * <li>IP2 [Simulation file]
 * <li>IP3 [Primary humidity]
 * <li>IP4 [Simulation type]
 * <li>IP5 [Primary pressure]
 * <li>IP6 [Primary mass flow rate]
 * <li>IP7 [Secondary temperature]
 * </ul>
 */
@BlockInfo(function = "st0027",
        group = 3,
        inMin = 7, inMax = 7, inIni = 7,
        outMin = 1, outMax = 4, outIni = 4,
        bpMin = 11, bpMax = 11,
        spMin = 0, spMax = 0)
@Icon(path = "icons/scdyn.png")
public final class SCDYN extends Block<SCDYN> {

    /**
     * All eleven parameters are required, since bpMin and bpMax are both 11, and every one
     * defaults to "0". Field bpN matches BPN in the list above.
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

    /**
     * This is the last of the fixed count. A new field needs bpMin and bpMax raised together.
     */
    @StringType(init = "0")
    public Attribute<String> bp11;
}
