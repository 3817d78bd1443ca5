package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Block SIGMA comes from Misc Simplorer Data Surface
 * 
 */

@BlockInfo(function = "fb0003", group = 3, inMin = 0, inMax = 0, inIni = 0, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/sigma.png")
public final class SIGMA extends Block<SIGMA> {

}
