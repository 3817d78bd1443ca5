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
@BlockInfo(function = "em0020", group = 3, inMin = 7, inMax = 7, inIni = 7,
		outMin = 2, outMax = 4, outIni = 4, bpMin = 6, bpMax = 6, spMin = 0, spMax = 0)
@Icon(path = "icons/sunaea.png")
public final class SUNAEA extends Block<SUNAEA> {
	
	@EnumType(init="Spencer")
	public Attribute<Enum> bp1;

	@StringType(init="Latitude")
	public Attribute<String> bp2;

	@StringType(init="DeprecatedLongitude")
	public Attribute<String> bp3;

	@StringType(init="DeprecatedTimezone")
	public Attribute<String> bp4;

	@StringType(init="0")
	public Attribute<String> bp5;

	@StringType(init="1")
	public Attribute<String> bp6;
	
	private enum Enum { 
		Spencer, 
		Holland, 
		Michalsky
	}
	
}
