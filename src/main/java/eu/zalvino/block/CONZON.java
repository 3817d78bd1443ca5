/*
 * Declares a source block with no inputs, one output and exactly thirteen string parameters. All
 * of them default to "1". The fixed count of 13 in the limits matches the thirteen fields below,
 * so adding or removing a field also means changing those limits.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/conzon.png")
@BlockInfo(function = "bs0009", group = 3,
		inMin = 0, inMax = 0, inIni = 0,
		outMin = 1, outMax = 1, outIni = 1,
		bpMin = 13, bpMax = 13,
		spMin = 0, spMax = 0)
public final class CONZON extends Block<CONZON> {
	@StringType(init = "1")
	public Attribute<String> bp1;
	@StringType(init = "1")
	public Attribute<String> bp2;
	@StringType(init = "1")
	public Attribute<String> bp3;
	@StringType(init = "1")
	public Attribute<String> bp4;
	@StringType(init = "1")
	public Attribute<String> bp5;
	@StringType(init = "1")
	public Attribute<String> bp6;
	@StringType(init = "1")
	public Attribute<String> bp7;
	@StringType(init = "1")
	public Attribute<String> bp8;
	@StringType(init = "1")
	public Attribute<String> bp9;
	@StringType(init = "1")
	public Attribute<String> bp10;
	@StringType(init = "1")
	public Attribute<String> bp11;
	@StringType(init = "1")
	public Attribute<String> bp12;
	@StringType(init = "1")
	public Attribute<String> bp13;
}
