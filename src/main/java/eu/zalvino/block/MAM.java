package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MAM<br />
* Function name: se0022<br />
* Calculates temperatures and heat flow of a storage tank.
*/
@Icon(path = "icons/mam.png")
@BlockInfo(function = "se0022", group = 3, inMin = 3, inMax = 3, inIni = 3,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 11, bpMax = 11,
spMin = 0, spMax = 0)
public final class MAM extends Block<MAM> {

	/**	Calculation of temperature in cold area */
	@StringType(init = "1")
	public Attribute<String> bp1;
	/**	Calculation of temperature in mantle area */
	@StringType(init = "1")
	public Attribute<String> bp2;
	/**	Diameter of storage tank */
	@StringType(init = "3.28")
	public Attribute<String> bp3;
	/**	Distance from bottom to cold area */
	@StringType(init = "1.55")
	public Attribute<String> bp4;
	/**	Distance from top to mantle area */
	@StringType(init = "1.72")
	public Attribute<String> bp5;
	/**	Distance from top to control sensor */
	@StringType(init = "1.44")
	public Attribute<String> bp6;
	/**	Volume of tank */
	@StringType(init = "39.56")
	public Attribute<String> bp7;
	/**	Heat loss coefficient of the complete storage tank */
	@StringType(init = "48")
	public Attribute<String> bp8;
	/**	Insulation thickness of storage tank */
	@StringType(init = "8")
	public Attribute<String> bp9;
	/**	Maximum operating temperature of the storage tank */
	@StringType(init = "220")
	public Attribute<String> bp10;
	/**	Maximum operating pressure of the storage tank */
	@StringType(init = "50")
	public Attribute<String> bp11;
}
