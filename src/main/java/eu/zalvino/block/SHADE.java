package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Block SHADE comes from "Power Plants (Modern)" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * <ul>
 * <li>BP1 [Coef1]
 * <li>BP2 [Coef2]
 * <li>BP3 [Ts]
 * </ul>
 * IP-Interface Parameters
 * <ul>
 * <li>IP1 [Radiation]
 * <li>IP2 [Temperature]
 * <li>IP3 [Module cell]
 * <li>IP4 [Module azimuth]
 * <li>IP5 [Module tilt]
 * </ul>
 */
@BlockInfo(function = "pp0004",
        group = 3,
        inMin = 5, inMax = 5, inIni = 5,
        outMin = 1, outMax = 1, outIni = 1,
        bpMin = 3, bpMax = 3,
        spMin = 0, spMax = 0)
@Icon(path = "icons/powerPlants_p.png")
public final class SHADE extends Block<SHADE> {

    /**
     * All three parameters are required, since bpMin and bpMax are both 3, and each defaults to
     * "0". Field bpN matches BPN in the list above.
     */
    @StringType(init = "0")
    public Attribute<String> bp1;

    @StringType(init = "0")
    public Attribute<String> bp2;

    @StringType(init = "0")
    public Attribute<String> bp3;
}
