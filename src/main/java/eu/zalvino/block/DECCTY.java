package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * bp1 to bp9 carry the same defaults as DECCTL. This block differs in taking seven inputs instead
 * of five and in bp10 choosing Contact or Spray.
 */
@Icon(path = "icons/deccty.png")
@BlockInfo(function = "st0038", group = 4,
		inMin = 7, inMax = 7, inIni = 7,
		outMin = 8, outMax = 8, outIni = 8,
		bpMin = 10, bpMax = 10,
		spMin = 0, spMax = 0)
public final class DECCTY extends Block<DECCTY> {

	/**
	 * Used only by name through bp10's init "Contact", which must match a constant exactly.
	 */
	@SuppressWarnings("unused")
	private enum Enum {
        Contact, Spray
    }


	/** Normal domestic temp above cold water temperature (C) */
	@StringType(init = "12")
	public Attribute<String> bp1;
	/** Desired output temperature from heater (C) */
	@StringType(init = "45")
	public Attribute<String> bp2;
	/** Maximum output temperature (C) */
	@StringType(init = "70")
	public Attribute<String> bp3;
	/** Maximal power rating (W) */
	@StringType(init = "5000")
	public Attribute<String> bp4;
	/** Proportional band (W) */
	@StringType(init = "5000")
	public Attribute<String> bp5;
	/** Integral time (h) */
	@StringType(init = "0")
	public Attribute<String> bp6;
	/** Upper limit of manipulated variable */
	@StringType(init = "0.1")
	public Attribute<String> bp7;
	/** Lower limit of manipulated variable */
	@StringType(init = "100")
	public Attribute<String> bp8;
	/** Analysis 1=yes 0=no Input 10 gives o/p to be written to file */
	@StringType(init = "0")
	public Attribute<String> bp9;
	/** Input to select contact heater or spray heater */
	@EnumType(init = "Contact")
	public Attribute<Enum> bp10;
}
