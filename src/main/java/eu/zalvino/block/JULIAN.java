package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * The JULIAN block calculates a day of year value for a given date and time.
 * <p>
 * Dec. 31 is represented by the real number 365.0. However, 23:59 is approximated so that it is
 * interpreted in a shorter time interval. The interval is long enough to allow for averaging the
 * values over a day using small time steps.
 * <p>
 * Banam: jul
 */
@Icon(path = "icons/julian.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class JULIAN extends Block<JULIAN> {}
