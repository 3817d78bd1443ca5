/*
 * Declares a block with five inputs, five outputs and exactly ten string parameters, each with its
 * own numeric default. There is no logic here, so the defaults and the limits are the only things
 * to keep consistent when editing.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/cooltw.png")
@BlockInfo(function = "st0030", group = 3,
		inMin = 5, inMax = 5, inIni = 5,
		outMin = 5, outMax = 5, outIni = 5,
		bpMin = 10, bpMax = 10,
		spMin = 0, spMax = 0)
public final class COOLTW extends Block<COOLTW> {
	/**
	 * The limits require ten parameters, one for each of the fields bp1 to bp10.
	 */
	@StringType(init = "35")
	public Attribute<String> bp1;
	@StringType(init = "36")
	public Attribute<String> bp2;
	@StringType(init = "30")
	public Attribute<String> bp3;
	@StringType(init = "1.39")
	public Attribute<String> bp4;
	@StringType(init = "35")
	public Attribute<String> bp5;
	@StringType(init = "24")
	public Attribute<String> bp6;
	@StringType(init = "0.33")
	public Attribute<String> bp7;
	@StringType(init = "0.685")
	public Attribute<String> bp8;
	@StringType(init = "0.2")
	public Attribute<String> bp9;
	@StringType(init = "1")
	public Attribute<String> bp10;
}
