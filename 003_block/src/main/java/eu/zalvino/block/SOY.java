package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Calculates the mean solar incidence angle in radians
 * after converting the solar time in hours to degrees.
 * 
 */
@BlockInfo(function = "fb0023", group = 3, inMin = 6, inMax = 6, inIni = 6,
		outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/soy.png")
public final class SOY extends Block<SOY> {

}
