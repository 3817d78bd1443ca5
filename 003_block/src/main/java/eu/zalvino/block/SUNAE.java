package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Calculates the sun position in terms of elevation 
 * angle (clockwise bearing from east), the hourly angle and the azimuth 
 * angle (clockwise bearing from south). For the 
 * calculation, the model of Spencer (1971), Holland 
 * (1978) or Michalsky (1988) is used. The latitude, 
 * longitude and timezone of the facilitys location must 
 * be passed on timeSun. If a Meteo file is used, these 
 * properties are taken from the file.
 * 
 */
@BlockInfo(function = "em0006", group = 3, inMin = 4, inMax = 7, inIni = 4,
		outMin = 2, outMax = 4, outIni = 4, bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
@Icon(path = "icons/sunae.png")
public final class SUNAE extends Block<SUNAE> {
	
	@EnumType(init="Spencer")
	public Attribute<Enum> bp1;

	@StringType(init="Latitude")
	public Attribute<String> bp2;

	@StringType(init="DeprecatedLongitude")
	public Attribute<String> bp3;

	@StringType(init="DeprecatedTimezone")
	public Attribute<String> bp4;
	
	private enum Enum { 
		Spencer, 
		Holland, 
		Michalsky
	}
	
}
