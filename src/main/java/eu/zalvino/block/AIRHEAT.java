/*
 * Declares a block with four outs, five ins and exactly ten string attributes, bp1 to bp10, which
 * matches its bp range of 10 to 10. The initial values mix integers such as "965" and "258000"
 * with decimals such as "179.7", and all of them are stored as text.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 4, outMax = 4, outIni = 4, inMin = 5, inMax = 5, inIni = 5, bpMin = 10, bpMax = 10, spMin = 0, spMax = 0)
@Icon(path = "icons/airheat.png")
public final class AIRHEAT extends Block<AIRHEAT> {

	@StringType(init = "965")
	public Attribute<String> bp1;

	@StringType(init = "40")
	public Attribute<String> bp2;

	@StringType(init = "179.7")
	public Attribute<String> bp3;

	@StringType(init = "1004")
	public Attribute<String> bp4;

	@StringType(init = "3.9")
	public Attribute<String> bp5;

	@StringType(init = "25")
	public Attribute<String> bp6;

	/**
	 * The largest default in this class, "258000", is still only a string, and this class applies
	 * no numeric check to it.
	 */
	@StringType(init = "258000")
	public Attribute<String> bp7;

	@StringType(init = "33.6")
	public Attribute<String> bp8;

	@StringType(init = "11.405")
	public Attribute<String> bp9;

	@StringType(init = "2.255")
	public Attribute<String> bp10;

}
