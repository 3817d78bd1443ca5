package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Block KN takes three inputs and provides one output signal.
 * <p>
 * Banam: KN
 */
@Icon(path = "icons/kn.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
final public class KN extends Block<KN> {}
