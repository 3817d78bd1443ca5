package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Block SKYIO comes from "Environment" of "Simplorer Data Suface"
 * <p />
 * BP-BlockParameters:
 * 
 */
@BlockInfo(function = "em0027",
        group = 3,
        inMin = 5, inMax = 5, inIni = 5,
        outMin = 2, outMax = 2, outIni = 2,
        bpMin = 0, bpMax = 0,
        spMin = 0, spMax = 0)
@Icon(path = "icons/skyio.png")
public final class SKYIO extends Block<SKYIO> {

}
