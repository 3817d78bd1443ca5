package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Block K defines a constant value as output signal. The value can be modified during execution.
 * <p>
 * Banam: K
 */
@Icon(path = "icons/k.png")
@BlockInfo(inMin = 0, inMax = 0, inIni = 0, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class K extends Block<K> {}
