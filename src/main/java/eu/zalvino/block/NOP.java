package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Not Operating block.
 */
@BlockInfo(inIni = 1, inMin = 1, inMax = 10, outIni = 1, outMin = 1,
           outMax = 10, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/nop.png")
public final class NOP extends Block<NOP> {
}
