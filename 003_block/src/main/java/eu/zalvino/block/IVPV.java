package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* IVPV<br />
* Function name: se0029<br />
*/
@Icon(path = "icons/ivpv.png")
@BlockInfo(function = "se0029", group = 3, inMin = 2, inMax = 2, inIni = 2,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 12, bpMax = 12,
spMin = 0, spMax = 0)
public final class IVPV extends Block<IVPV> {

	/**	Characteristic coefficient */
	@StringType(init = "4.825")
	public Attribute<String> bp1;
	/**	Characteristic coefficient */
	@StringType(init = "0.247")
	public Attribute<String> bp2;
	/**	Characteristic coefficient */
	@StringType(init = "-1.161e-3")
	public Attribute<String> bp3;
	/**	Characteristic coefficient */
	@StringType(init = "1.458e-6")
	public Attribute<String> bp4;
	/**	Characteristic coefficient */
	@StringType(init = "-1.436e-1")
	public Attribute<String> bp5;
	/**	Characteristic coefficient */
	@StringType(init = "1.495e-3")
	public Attribute<String> bp6;
	/**	Characteristic coefficient */
	@StringType(init = "-4.162e-6")
	public Attribute<String> bp7;
	/**	Characteristic coefficient */
	@StringType(init = "3.693e-9")
	public Attribute<String> bp8;
	/**	Characteristic coefficient */
	@StringType(init = "6.577e-5")
	public Attribute<String> bp9;
	/**	Characteristic coefficient */
	@StringType(init = "-4.647e-7")
	public Attribute<String> bp10;
	/**	Characteristic coefficient */
	@StringType(init = "1.114e-9")
	public Attribute<String> bp11;
	/**	Characteristic coefficient */
	@StringType(init = "-8.628e-13")
	public Attribute<String> bp12;
}
