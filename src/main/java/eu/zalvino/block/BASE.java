/*
 * Declares a block with four outs, no ins and exactly 17 attributes, which matches its bpMin and
 * bpMax of 17. The first two attributes are enums drawn from the private types Enum1 and Enum2,
 * and bp3 to bp17 are strings that all start at "0". Its icon path is the same one AMBIENT uses.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 4, outMax = 4, outIni = 4, inMin = 0, inMax = 0, inIni = 0, bpMin = 17, bpMax = 17, spMin = 0, spMax = 0)
@Icon(path = "icons/building_p.png")
public final class BASE extends Block<BASE> {

	/**
	 * The init string "Without" matches the Enum1 constant of that name, which is the first of its
	 * four constants.
	 */
	@EnumType(init = "Without")
	public Attribute<Enum1> bp1;

	@EnumType(init = "Horizontal")
	public Attribute<Enum2> bp2;

	/**
	 * From here to bp17, each of the 15 string attributes has the initial value "0".
	 */
	@StringType(init = "0")
	public Attribute<String> bp3;

	@StringType(init = "0")
	public Attribute<String> bp4;

	@StringType(init = "0")
	public Attribute<String> bp5;

	@StringType(init = "0")
	public Attribute<String> bp6;

	@StringType(init = "0")
	public Attribute<String> bp7;

	@StringType(init = "0")
	public Attribute<String> bp8;

	@StringType(init = "0")
	public Attribute<String> bp9;

	@StringType(init = "0")
	public Attribute<String> bp10;

	@StringType(init = "0")
	public Attribute<String> bp11;

	@StringType(init = "0")
	public Attribute<String> bp12;

	@StringType(init = "0")
	public Attribute<String> bp13;

	@StringType(init = "0")
	public Attribute<String> bp14;

	@StringType(init = "0")
	public Attribute<String> bp15;

	@StringType(init = "0")
	public Attribute<String> bp16;

	@StringType(init = "0")
	public Attribute<String> bp17;

	/**
	 * These four constants are the choices for bp1, and bp1's init string spells one of them
	 * exactly.
	 */
	private enum Enum1 {
		Without, With, Heated, Unheated
	}

	/**
	 * These two constants are the choices for bp2, which starts at Horizontal.
	 */
	private enum Enum2 {
		Horizontal, Vertical
	}
}
