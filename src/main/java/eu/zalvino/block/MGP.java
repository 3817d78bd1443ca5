package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.StringType;

/**
* MGP<br />
* Function name: se0020<br />
* Calculation of gas parameter (mixed_gas_properties)
*/
@Icon(path = "icons/mgp.png")
@BlockInfo(function = "se0020", group = 3, inMin = 2, inMax = 2, inIni = 2,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 4, bpMax = 4,
spMin = 0, spMax = 0)
public final class MGP extends Block<MGP> {

	/**	Calc method for gas parameters */
	@StringType(init = "0")
	public Attribute<String> bp1;
	/**	Calc method for viscosity */
	@StringType(init = "0")
	public Attribute<String> bp2;
	/**	Calc method for thermal conductivity */
	@StringType(init = "0")
	public Attribute<String> bp3;
	/**
	 * Unlike bp1 to bp3, bp4 starts empty and gets a ten-line input field, so it can take
	 * multi-line text.
	 */
	@StringType(init = "", inputFieldLook = @InputFieldLook(lines = 10))
	public Attribute<String> bp4;
}
