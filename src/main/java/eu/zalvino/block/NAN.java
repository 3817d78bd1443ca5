package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Not A Number, a block without inputs and with one output.
 */
@BlockInfo(inIni = 0, inMin = 0, inMax = 0, outIni = 1, outMin = 1, outMax = 1,
           bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/nan.png")
public final class NAN extends Block<NAN> {
}
