/*
 * Declares a block with three outs, two or three ins starting at two, and exactly 19 attributes,
 * which matches its bp range of 19. bp1 is an enum starting at TimeMode, and bp2 to bp19 are
 * strings. Every range and default matches BTI field for field, but the classes share no code, so
 * editing one leaves the other unchanged.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 3, outMax = 3, outIni = 3, inMin = 2, inMax = 3, inIni = 2, bpMin = 19, bpMax = 19, spMin = 0, spMax = 0)
@Icon(path = "icons/btv.png")
public final class BTV extends Block<BTV> {

	/**
	 * The init string "TimeMode" spells the first constant of the private Enum below.
	 */
	@EnumType(init = "TimeMode")
	public Attribute<Enum> bp1;

	@StringType(init = "3")
	public Attribute<String> bp2;

	@StringType(init = "1")
	public Attribute<String> bp3;

	@StringType(init = "100")
	public Attribute<String> bp4;

	@StringType(init = "50")
	public Attribute<String> bp5;

	@StringType(init = "2.0893")
	public Attribute<String> bp6;

	@StringType(init = "0.0893")
	public Attribute<String> bp7;

	@StringType(init = "0.9993")
	public Attribute<String> bp8;

	@StringType(init = "0.4222")
	public Attribute<String> bp9;

	@StringType(init = "1.05")
	public Attribute<String> bp10;

	@StringType(init = "2.077")
	public Attribute<String> bp11;

	@StringType(init = "0.0832")
	public Attribute<String> bp12;

	@StringType(init = "0.3737")
	public Attribute<String> bp13;

	@StringType(init = "1.694")
	public Attribute<String> bp14;

	@StringType(init = "1.6")
	public Attribute<String> bp15;

	@StringType(init = "0.96")
	public Attribute<String> bp16;

	@StringType(init = "1.333")
	public Attribute<String> bp17;

	@StringType(init = "0.99925")
	public Attribute<String> bp18;

	/**
	 * bp19 is the last field allowed by the bp range of 19 to 19, and it starts at "0".
	 */
	@StringType(init = "0")
	public Attribute<String> bp19;

	/**
	 * These constants are the only values bp1 can take, and they are the same two that BTI
	 * declares separately.
	 */
	private enum Enum {
		TimeMode, In3Mode
	}
}
