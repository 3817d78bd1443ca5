package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Calculates the sun position in terms of elevation 
 * angle (clockwise bearing from east), the hourly angle and the azimuth 
 * angle (clockwise bearing from south). The model of Holland (1978)
 * is used for the calculation.The model of Blanco Muriel 
 * (2001) is used within this coding. The difference in the 
 * results of solar elevation compared to Michalsky 
 * (1988) is below 0.01 degrees.
 * 
 */
@BlockInfo(function = "em0106", group = 3, inMin = 4, inMax = 7, inIni = 4,
		outMin = 2, outMax = 4, outIni = 4, bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
@Icon(path = "icons/sunae.png")
public final class SUNAE2 extends Block<SUNAE2> {
	
	@EnumType(init="Michalsky")
	public Attribute<Enum> bp1;

	@StringType(init="Latitude")
	public Attribute<String> bp2;

	@StringType(init="Longitude")
	public Attribute<String> bp3;

	@StringType(init="Timezone")
	public Attribute<String> bp4;
	
	private enum Enum { 
		Spencer, 
		Holland, 
		Michalsky
	}

}
